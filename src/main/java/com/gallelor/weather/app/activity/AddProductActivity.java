/*
 * Screen for adding a product, with two actions. One button opens the device shop list. Tapping
 * the image opens the device connection screen and closes this one. Its layout sits inside the
 * shared frame that BaseActivity builds in its onCreate.
 */
package com.gallelor.weather.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallelor.weather.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddProductActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE = 1004;

    TextView btnBuyOne;
    CircleImageView imgAddProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the views looked up here belong to the layout that
        // BaseActivity has already attached.
        addControls();
        init();
        addEvents();
    }

    private void addControls() {
        // Looking up views on the whole activity finds these because the child layout was added
        // into the base content view.
        btnBuyOne = (TextView)findViewById(R.id.btnBuyOne);
        imgAddProduct = (CircleImageView) findViewById(R.id.imageAddProduct);
    }

    private void addEvents() {
        btnBuyOne.setOnClickListener(this);
        imgAddProduct.setOnClickListener(this);
    }

    private void init() {
    }

    @Override
    protected int getIncludeLayout() {
        return R.layout.activity_add_product;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBuyOne:
                startActivity(new Intent(this, BuyDeviceActivity.class));
                break;

            case R.id.imageAddProduct:
                startActivity(new Intent(this, ConnectDeviceActivity.class));
                // Finishing here means Back from the connection screen skips this screen.
                finish();
                break;
        }
    }
}
