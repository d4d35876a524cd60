/*
 * Shows the about-us text in a justified text view, using the app's regular font and left
 * alignment.
 */
package com.gallelor.weather.app.activity;

import android.graphics.Paint;
import android.os.Bundle;

import com.gallelor.weather.app.R;
import com.gallelor.weather.app.utils.ui.Font;

import ir.ellarix.JustifiedTextView;

public class AboutUsActivity extends BaseActivity {
    JustifiedTextView tvAboutUsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewChildRoot is set by BaseActivity.onCreate, so this lookup works only after the super
        // call above.
        tvAboutUsContent = viewChildRoot.findViewById(R.id.content);
        tvAboutUsContent.setTypeFace(Font.GetFont(getApplicationContext().getAssets(), Font.TYPE_FONT.REGULAR));
        tvAboutUsContent.setText(getString(R.string.about_us));
        tvAboutUsContent.setAlignment(Paint.Align.LEFT);
    }

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_about_us;
    }
}
