/*
 * Robolectric tests that drive a BaseActivity screen through its top sheet. Each test clicks the
 * expand view or one of the About us, Support and Shop links, then checks the result through
 * Robolectric shadows: the sheet's state and translation, the toolbar icons, or the activity or
 * chooser that was started. The toggle test also finds the thread that BaseActivity starts, using
 * its stack frames, and checks that the thread ends once the screen is destroyed. The store test
 * builds StoreActivity itself and tears it down in a finally block.
 */
package com.gallelor.weather.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.gallelor.weather.app.activity.AboutUsActivity;
import com.gallelor.weather.app.activity.AddProductActivity;
import com.gallelor.weather.app.activity.BaseActivity;
import com.gallelor.weather.app.activity.StoreActivity;
import com.github.techisfun.android.topsheet.TopSheetBehavior;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import ir.ellarix.JustifiedTextView;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-11: the top sheet every screen has, its links (About us, Support, Shop) and the store. */
public class TopSheetTest extends AppTestBase {

    /** A screen built on BaseActivity, started as the app would. */
    private AddProductActivity screen() {
        // Any BaseActivity subclass would do here. AddProductActivity is started with an intent
        // that names its own class.
        return launch(AddProductActivity.class, new Intent(app, AddProductActivity.class));
    }

    /**
     * Gives true only when the view holds a drawable that Robolectric records as created from the
     * given resource id.
     */
    private static boolean shows(ImageView view, int drawable) {
        // The null check comes first, so an empty image view gives false instead of passing null
        // to shadowOf.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Job 7: the expand view opens and closes the sheet; the polling thread keeps the toolbar icons in step
     *  and ends with the screen. */
    @Test
    public void expandViewTogglesTheSheetAndTheToolbarFollows() throws InterruptedException {
        // Live threads are snapshotted before the screen starts, so a thread the screen starts can
        // be told apart from threads already running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<AddProductActivity> controller = start(AddProductActivity.class, new Intent(app, AddProductActivity.class));
        AddProductActivity screen = controller.get();
        // The polling thread is the new thread with a stack frame in a nested or anonymous class
        // of BaseActivity (a class name starting with BaseActivity$). If there is none, the test
        // fails at once with AssertionError.
        Thread polling = Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> !before.contains(t.getKey()) && Arrays.stream(t.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith(BaseActivity.class.getName() + "$")))
                .map(Map.Entry::getKey).findFirst().orElseThrow(AssertionError::new);
        View sheet = screen.findViewById(R.id.viewTopSheetRoot);
        ImageView temp = screen.findViewById(R.id.ivTemp);
        ImageView arrow = screen.findViewById(R.id.ivArrowSign);
        // The sheet must have been laid out. With a zero height, the collapsed check below would
        // pass trivially at translation 0.
        assertTrue(sheet.getHeight() > 0);
        // Collapsed means shifted up by the sheet's whole height: a 300 px sheet sits at
        // translationY -300.
        assertEquals(-sheet.getHeight(), sheet.getTranslationY(), 0f);

        click(screen, R.id.viewExpandTopSheet);
        // State and translation are checked right after the click, without waiting. The icons, by
        // contrast, change only on a later poll.
        assertEquals(TopSheetBehavior.STATE_EXPANDED, TopSheetBehavior.from(sheet).getState());
        assertEquals(0f, sheet.getTranslationY(), 0f);
        // The icons are set by the polling thread, not by the click. So the test waits until the
        // temperature icon is hidden and the arrow points up.
        waitFor("icons of an open sheet",
                () -> temp.getVisibility() == View.INVISIBLE && shows(arrow, R.drawable.uparrowsign));

        // A second click on the same view must close the sheet, so the view toggles rather than
        // only opening.
        click(screen, R.id.viewExpandTopSheet);
        assertEquals(TopSheetBehavior.STATE_COLLAPSED, TopSheetBehavior.from(sheet).getState());
        assertEquals(-sheet.getHeight(), sheet.getTranslationY(), 0f);
        waitFor("icons of a closed sheet",
                () -> temp.getVisibility() == View.VISIBLE && shows(arrow, R.drawable.downarrowsign));

        // Destroying the screen must end the polling thread. join waits at most one second, then
        // isAlive tells whether the thread stopped.
        controller.pause().stop().destroy();
        polling.join(1000);
        assertFalse(polling.isAlive());
    }

    /** Job 8: About Us opens the about text, justified, in the app's font. */
    @Test
    public void aboutUsShowsTheTextInTheAppFont() {
        AddProductActivity screen = screen();
        click(screen, R.id.tvAboutUs);
        // The About us click must lead to AboutUsActivity, whose views are read below.
        AboutUsActivity about = follow(screen, AboutUsActivity.class);
        JustifiedTextView content = about.findViewById(R.id.content);
        assertEquals(app.getString(R.string.about_us), content.getText().toString());
        Typeface font = content.getTypeface();
        assertNotNull(font);
        // The shadow's font description holds the asset path the typeface was made from. So this
        // checks the font file itself, not merely that some typeface is set.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }

    /** Job 9: Support offers the mail apps for the support address; with none, a toast names it. */
    @Test
    public void supportMailsTheAddressOrToastsItWithoutAMailApp() {
        AddProductActivity screen = screen();
        String address = app.getString(R.string.email_support);
        click(screen, R.id.tvSupport);
        // getNextStartedActivity removes the intent it returns from Robolectric's record. The
        // final check therefore sees only what the second click started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Support wraps the SENDTO intent in a chooser, so the mail intent is read from
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + address), mail.getData());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves an intent, just as a device without a mail app would. The screen must
        // handle this by showing a toast.
        shadowOf(app).checkActivities(true);
        click(screen, R.id.tvSupport);
        // The toast text is compared whole, so any change to the wording or the address must be
        // matched here.
        assertEquals("No email clients installed, please send email to: " + address,
                ShadowToast.getTextOfLatestToast());
        // Nothing may be recorded as started when the start failed.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Job 10: Shop opens the Flutter store on the engine the app cached at its start, see-through. */
    @Test
    public void shopOpensFlutterOnTheCachedEngine() {
        // The engine must be in the cache before any screen starts.
        assertNotNull(FlutterEngineCache.getInstance().get("my_engine_id"));
        AddProductActivity screen = screen();
        click(screen, R.id.tvShopProduct);
        FlutterActivity shop = follow(screen, FlutterActivity.class);
        // The Shop link must reuse the cached engine by its id rather than create a new one.
        assertEquals("my_engine_id", shop.getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_CACHED_ENGINE_ID));
        assertEquals("transparent", shop.getIntent().getStringExtra(FlutterActivityLaunchConfigs.EXTRA_BACKGROUND_MODE));
        // The activity must stay open, and its window background must be a transparent
        // ColorDrawable. If the background is any other drawable, the cast fails.
        assertFalse(shop.isFinishing());
        assertEquals(Color.TRANSPARENT,
                ((ColorDrawable) shop.getWindow().getDecorView().getBackground()).getColor());
    }

    /** Job 11: the store screen, opened from outside, hosts one FlutterFragment on the cached engine, also after recreation. */
    @Test
    public void storeHostsAFlutterFragmentOnTheCachedEngine() throws Exception {
        // The store screen must be exported, so it is built from a plain intent rather than
        // reached through the top sheet.
        assertTrue(exported(StoreActivity.class));
        ActivityController<StoreActivity> controller =
                Robolectric.buildActivity(StoreActivity.class, new Intent(app, StoreActivity.class)).setup().visible();
        try {
            // idle() runs before each lookup, so work still queued after setup or recreate can
            // finish first.
            idle();
            Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(fragment instanceof FlutterFragment);
            // The fragment must carry the cached engine's id as its argument, so it attaches to
            // that engine.
            assertEquals("my_engine_id", fragment.getArguments().getString(FlutterFragment.ARG_CACHED_ENGINE_ID));
            ViewGroup container = controller.get().findViewById(R.id.fragment_container);
            // The fragment's view must be the first child of the container.
            assertSame(fragment.getView(), container.getChildAt(0));

            // recreate() destroys and rebuilds the activity, as on a configuration change.
            controller.recreate();
            idle();
            container = controller.get().findViewById(R.id.fragment_container);
            // Exactly one fragment and one child must remain after recreation. A screen that added
            // a new fragment on every create would show two here.
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
            assertEquals(1, container.getChildCount());
        } finally {
            // Teardown sits in finally, so a failed assertion still destroys the activity.
            controller.pause().stop().destroy();
        }
    }
}
