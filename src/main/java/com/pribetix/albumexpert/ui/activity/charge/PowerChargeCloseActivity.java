/*
 * On creation, colours the status bar with color_main and calls setStatusBarStyle(true). Clicks
 * routed to this listener take no action, and sourceName keeps its UnKnown default.
 */
package com.pribetix.albumexpert.ui.activity.charge;

import android.os.Bundle;
import android.view.View;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

public class PowerChargeCloseActivity extends BaseActivity implements View.OnClickListener {
    private String sourceName = "UnKnown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.color_main));
        setStatusBarStyle(true);
        getIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
