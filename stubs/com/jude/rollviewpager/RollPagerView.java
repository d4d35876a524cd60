// Stand-in for the RollViewPager library (not served by any registry here): a FrameLayout holding
// an AndroidX ViewPager and a dot hint view at the bottom; while attached it rolls to the next
// page every ROLL_DELAY_MS milliseconds.
package com.jude.rollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends FrameLayout {

    public static final long ROLL_DELAY_MS = 3000;

    private final ViewPager viewPager;
    private ColorPointHintView hintView;
    private LoopPagerAdapter adapter;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            postDelayed(this, ROLL_DELAY_MS);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes the attributes only to FrameLayout and reads none of its own, so the roll
     * delay stays fixed at ROLL_DELAY_MS; the RollViewPager library reads settings such as
     * rp_delay from them.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent();
            }
        });
    }

    public void setHintView(ColorPointHintView newHintView) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = newHintView;
        if (hintView != null) {
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = margin;
            addView(hintView, params);
            initHint();
        }
    }

    public void setAdapter(LoopPagerAdapter newAdapter) {
        adapter = newAdapter;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            viewPager.setCurrentItem(adapter.getStartPosition(), false);
        }
        initHint();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void initHint() {
        if (hintView != null) {
            hintView.initView(adapter == null ? 0 : adapter.getRealCount());
            showCurrent();
        }
    }

    private void showCurrent() {
        if (hintView != null && adapter != null && adapter.getRealCount() > 0) {
            hintView.setCurrent(viewPager.getCurrentItem() % adapter.getRealCount());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(rollTask);
        postDelayed(rollTask, ROLL_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }
}
