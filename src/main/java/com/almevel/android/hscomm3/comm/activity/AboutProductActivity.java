/*
 * Shows a static product page by inflating its layout and setting its title; nothing else runs on
 * creation.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.os.Bundle;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

public class AboutProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_product);
        setTitle(R.string.about_product);
    }

}
