/*
 * Shows a product page for one of two devices: a looping image pager and bulleted feature text,
 * picked by the "selectedPosition" int extra. It extends BaseActivity, supplies its layout through
 * getIncludeLayout and looks its views up inside viewChildRoot. Because of that, super.onCreate
 * must have filled viewChildRoot before addControls runs. The back view closes the page.
 */
package com.gallelor.weather.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.utils.CustomDimension;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

public class DetailsDeviceActivity extends BaseActivity {
    
    RollPagerView rollPagerView;
    View viewBack;
    TextView txtDeviceName, txtDeviceFeature;
    TextView btnBuyOne;
    Bundle extras;
    String[] content0, content1, showedContent;
    /**
     * Created with the field, so a position outside the two cases leaves the pager with an empty
     * list.
     */
    List<Integer> imageList = new ArrayList<Integer>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so that the base class sets up viewChildRoot, which addControls searches.
        super.onCreate(savedInstanceState);
        addControls();
        init();
        addEvents();
    }
    
    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_details_device;
    }
    
    
    private void addControls() {
        rollPagerView = (RollPagerView) viewChildRoot.findViewById(R.id.rollPagerView);
        viewBack = viewChildRoot.findViewById(R.id.viewBack);
        txtDeviceName = (TextView) viewChildRoot.findViewById(R.id.txtDeviceName);
        txtDeviceFeature = (TextView) viewChildRoot.findViewById(R.id.txtDeviceFeature);
        btnBuyOne = (TextView) viewChildRoot.findViewById(R.id.btnBuyOne);
    
    }
    
    private void init() {
        //set feature content for all devices
        content0 = new String[]{
                
                "• Measures indoor temperature and humidity from -4 to 158°F (-20 to 70°C) and 1-99% RH\n\n",
                "• Professional accuracy: +/- 1°F, +/- 2% RH with calibration option\n\n",
                
                "• Measures conditions every 10 seconds minimum to 1 Hour maximum.\n\n",
                "• Suitable for Cigar, Car, Kitchen, Bedroom,Outdoor and take every where\n\n",
                "• CR 2450 battery included, support 1 year life. With Free APP to trace temperature and humidity graphic \n\nMulti connection to support 16 pcs device maximum.\n\n",
                "• Get  Alert form you iPhone or iPad APP. Support Android 4.3 and above.",};
        
        // Same first two facts as content0, with different wording for the rest.
        content1 = new String[]{ //set feature content for the second device
                "•  Measures indoor temperature and humidity from -4 to 158°F (-20 to 70°C) and 1-99% RH\n\n",
                "•  Professional accuracy: +/- 1°F, +/- 2% RH with calibration option\n\n",
                "•  Displays high and low records for past 24 hours and for all-time\n\n",
                "•  Measures conditions every 10 seconds minimum to 1 Hour maximum.\n\n",
                "•  With Free APP to trace temperature and humidity graphic\n\n",
                "•  Multi connection to support 16 pcs device maximum. \n\n",
                "•  Get  Alert form you iPhone or iPad APP. Support Android 4.3 and above."};
        
        // The starting intent must carry extras; getInt gives 0 when the key is absent, which
        // picks the first device.
        extras = getIntent().getExtras();
        int position = extras.getInt("selectedPosition");
        
        // Positions other than 0 and 1 match neither case and leave showedContent unset and
        // imageList empty.
        switch (position) {
            case 0: // Technical Specifications for the first device
                showedContent = content0;
    
                //set image resource for the first device
                imageList.add(R.drawable.device1);
                // Three copies of the same picture give the looping pager three pages.
                imageList.add(R.drawable.device1);
                imageList.add(R.drawable.device1);
                break;
            case 1: // Technical Specifications for the second device
                showedContent = content1;
    
                //set image resource for the second device
                imageList.add(R.drawable.device2);
                imageList.add(R.drawable.device2);
                imageList.add(R.drawable.device2);
                break;
            default:
                break;
            
        }
        
        //add dots
        rollPagerView.setHintView(new ColorPointHintView(this, Color.BLACK, Color.WHITE));
        //roll images
        rollPagerView.setAdapter(new ImagePagerAdapter(rollPagerView, imageList));
        // The bullets are joined with nothing between them and keep their own commas:
        // ["a, b\n\n", "c"] becomes "a, b\n\nc".
        txtDeviceFeature.setText(TextUtils.join("", showedContent));
        
    }
    
    /**
     * LoopPagerAdapter makes the pages loop; getRealCount reports the true number of images, and
     * getView builds the page for a position within that count.
     */
    private class ImagePagerAdapter extends LoopPagerAdapter {
        
        List<Integer> imageList;
        
        public ImagePagerAdapter(RollPagerView view, List<Integer> imgList) {
            super(view);
            this.imageList = imgList;
        }
        
        @Override
        public View getView(ViewGroup container, int position) {
            // Builds a new ImageView for each page, with bottom padding from
            // CustomDimension.dpToPixel(30, ...) and full-size layout params.
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(imageList.get(position));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setPadding(0, 0, 0, CustomDimension.dpToPixel(30, DetailsDeviceActivity.this));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
        
        @Override
        public int getRealCount() {
            return imageList.size();
        }
    }
    
    /**
     * The back view finishes the activity and returns to whatever started it.
     */
    private void addEvents() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
    }
    
}
