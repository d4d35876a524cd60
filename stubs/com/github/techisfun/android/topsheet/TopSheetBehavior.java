// Stand-in for the TopSheet library (not served by any registry here): a CoordinatorLayout
// behavior that shows the sheet (translationY 0) when expanded and moves it up out of sight
// (translationY = -height) when collapsed. State changes take effect at once, without animation.
package com.github.techisfun.android.topsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    // Read from a background polling thread, written on the UI thread.
    private volatile int state = STATE_COLLAPSED;
    // Set on layout; until the first layout a new state is only stored and applied then.
    private WeakReference<V> viewRef;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        viewRef = new WeakReference<>(child);
        applyState(child);
        return true;
    }

    public final int getState() {
        return state;
    }

    /** Only STATE_EXPANDED and STATE_COLLAPSED are accepted; call it on the UI thread. */
    public final void setState(int newState) {
        if (newState != STATE_EXPANDED && newState != STATE_COLLAPSED) {
            throw new IllegalArgumentException("Illegal state argument: " + newState);
        }
        state = newState;
        V child = viewRef == null ? null : viewRef.get();
        if (child != null) {
            applyState(child);
        }
    }

    private void applyState(V child) {
        child.setTranslationY(state == STATE_EXPANDED ? 0 : -child.getHeight());
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with TopSheetBehavior");
        }
        return (TopSheetBehavior<V>) behavior;
    }
}
