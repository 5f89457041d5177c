/*
 * Trampoline activity that shows its layout, performs one action chosen by the action_type extra
 * and finishes inside the same onCreate.
 */
package com.pribetix.albumexpert.ui.activity;

import android.os.Bundle;

import clean.PermanentNotification;
import clean.AutoRotateHelper;

import com.pribetix.albumexpert.R;

public class ChangeOrientationActivtiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_orientation);
        int action = getIntent().getIntExtra("action_type", -1);
        // -3 closes the permanent notification. Any other value, including the -1 default when the
        // extra is absent, toggles auto-rotate.
        switch (action) {
            case -3:
                PermanentNotification.closeNotification(this);
                finish();
                break;
            default:
                AutoRotateHelper.toggleAutoRotate(this);
                finish();
                break;
        }
    }
}
