/*
 * Drives the three shop screens in Robolectric: the add-product entry, the list of two gadgets for
 * sale and the details of one. Helpers open a fresh buy list and reach its rows through their view
 * holders. A tap on a row is followed into its details screen, so each details check starts from a
 * real tap rather than a hand-built intent. Images are compared by the drawable resource id the
 * shadow records, and each screen's back control must finish its activity.
 */
package com.gallelor.weather.app;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gallelor.weather.app.activity.AddProductActivity;
import com.gallelor.weather.app.activity.BuyDeviceActivity;
import com.gallelor.weather.app.activity.ConnectDeviceActivity;
import com.gallelor.weather.app.activity.DetailsDeviceActivity;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-14: the add-product screen, the list of gadgets for sale and their details. */
public class ShopScreensTest extends AppTestBase {

    private BuyDeviceActivity buyList() {
        return launch(BuyDeviceActivity.class, new Intent(app, BuyDeviceActivity.class));
    }

    private static View row(BuyDeviceActivity buy, int position) {
        RecyclerView list = buy.findViewById(R.id.recyclerView);
        // Only rows already bound have a view holder; with two rows both are, but a position
        // outside them gives null and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of the buy list and opens the details it asks for. */
    private DetailsDeviceActivity details(int position) {
        BuyDeviceActivity buy = buyList();
        // The tap goes to the row's inner viewSelectedDevice view, the one the list answers, and
        // queued work runs before the started details screen is followed.
        row(buy, position).findViewById(R.id.viewSelectedDevice).performClick();
        idle();
        return follow(buy, DetailsDeviceActivity.class);
    }

    private static int drawableOf(ImageView view) {
        // Reads the resource id the drawable was created from, so two images match only when they
        // came from the same resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Job 12: opened from outside, "Buy one" opens the buy list; the gadget image opens the add screen and closes this one. */
    @Test
    public void addProductLeadsToBuyingOrAdding() throws Exception {
        // Must be exported, since this screen is opened from outside the app.
        assertTrue(exported(AddProductActivity.class));
        AddProductActivity add = launch(AddProductActivity.class, new Intent(app, AddProductActivity.class));
        click(add, R.id.btnBuyOne);
        follow(add, BuyDeviceActivity.class);
        // Unlike the image tap below, Buy one leaves the add screen open.
        assertFalse(add.isFinishing());

        click(add, R.id.imageAddProduct);
        assertEquals(ConnectDeviceActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    /** Job 13: two gadgets for sale; a tap opens its details by position; back closes the list. */
    @Test
    public void buyListShowsTwoGadgetsAndOpensTheTappedOne() {
        BuyDeviceActivity buy = buyList();
        assertEquals(2, ((RecyclerView) buy.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Hello", ((TextView) row(buy, 0).findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals(R.drawable.device1, drawableOf(row(buy, 0).findViewById(R.id.ivDevice)));
        assertEquals("Weather", ((TextView) row(buy, 1).findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals(R.drawable.device2, drawableOf(row(buy, 1).findViewById(R.id.ivDevice)));

        row(buy, 1).findViewById(R.id.viewSelectedDevice).performClick();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(DetailsDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The row's adapter position travels as the selectedPosition extra, with -1 marking it
        // missing.
        assertEquals(1, next.getIntExtra("selectedPosition", -1));

        click(buy, R.id.btnBack);
        assertTrue(buy.isFinishing());
    }

    /** Job 14: each gadget's features and its looping pager of its own image; back closes. */
    @Test
    public void detailsShowTheTappedGadget() {
        // 30 dp in pixels, rounded, expected as each pager image's bottom padding; at density 2
        // this is 60.
        int padding = Math.round(30 * app.getResources().getDisplayMetrics().density);
        int[] images = {R.drawable.device1, R.drawable.device2};
        for (int position = 0; position < 2; position++) {
            DetailsDeviceActivity details = details(position);
            String features = ((TextView) details.findViewById(R.id.txtDeviceFeature)).getText().toString();
            // Only the second gadget mentions high and low records; both share the measuring and
            // accuracy lines.
            assertEquals(position == 1, features.contains("Displays high and low records"));
            assertTrue(features.contains("Measures indoor temperature and humidity"));
            assertTrue(features.contains("+/- 1°F, +/- 2% RH"));

            ViewPager pager = ((RollPagerView) details.findViewById(R.id.rollPagerView)).getViewPager();
            // The looping adapter reports more pages than the single image it repeats, so every
            // laid-out child page must carry that same drawable.
            assertTrue(pager.getAdapter().getCount() > 3);
            assertTrue(pager.getChildCount() > 0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView page = (ImageView) pager.getChildAt(i);
                assertEquals(images[position], drawableOf(page));
                assertEquals(padding, page.getPaddingBottom());
            }

            click(details, R.id.viewBack);
            assertTrue(details.isFinishing());
        }
    }
}
