/*
 * Two-button popup activity whose content and OK target depend on the
 * extra_from_activity_stack_navigator mode. Mode 0 keeps the layout's text, stores the show time
 * in preferences and opens MainActivity on OK. Mode 1 swaps in the disk title, icon and
 * description with the passed size, shows the progress area, sets key_is_show_disk_dailog and
 * opens ImageCleanerActivity on OK. Any other mode only closes. Back is swallowed, so the two
 * buttons are the only way out.
 */
package com.pribetix.albumexpert.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import clean.FileSizeUtils;
import clean.PreferenceUtils;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;

/**
 * 描述：自定义弹窗
 */
public class CommonPopupDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private TextView cancelView;
    private TextView okView;
    /**
     * Read once in onCreate. It is -1 when the extra is missing, which leaves both the layout and
     * the OK action at their defaults.
     */
    private int fromActivityMode = -1;
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        fromActivityMode = getIntent().getIntExtra("extra_from_activity_stack_navigator", -1);

        setContentView(R.layout.activity_uninstall_popup);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        cancelView = findViewById(R.id.tv_cancel);
        okView = findViewById(R.id.tv_ok);
        progressLayout = findViewById(R.id.rl_progress);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        if(fromActivityMode == 0) {
            PreferenceUtils.putLong(App.app, "key_is_show_new_dailog", System.currentTimeMillis());
        } else if(fromActivityMode == 1) {
            // A missing size_tag gives 0, which formatSize still formats for the description.
            long saveSize = getIntent().getLongExtra("size_tag", 0);
            String freeSizeTxt = FileSizeUtils.formatSize(saveSize);
            titleView.setText(R.string.string_out_popup_disk_title);

            Drawable titleLeftDrawable = getResources().getDrawable(R.drawable.disk_less_remind_icon);
            // setCompoundDrawables draws nothing without bounds, so the icon first gets its
            // minimum size as bounds.
            titleLeftDrawable.setBounds(0, 0, titleLeftDrawable.getMinimumWidth(), titleLeftDrawable.getMinimumHeight());
            titleView.setCompoundDrawables(titleLeftDrawable, null, null, null);

            // The first format argument is a fixed 20% wrapped in a coloured font tag and the
            // second is the formatted size. Html.fromHtml turns the tag into styled text.
            descView.setText(Html.fromHtml(getResources().getString(R.string.string_out_popup_disk_desc, "<font color='#F5A623'>" + 20 + "%" + "</font>", freeSizeTxt)));
            okView.setText(R.string.nc_image_over_clean);
            progressLayout.setVisibility(View.VISIBLE);
            PreferenceUtils.putBoolean(App.app, "key_is_show_disk_dailog", true);
        }
    }

    /**
     * Left empty so the system back key cannot dismiss the popup.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                // A mode other than 0 or 1 starts nothing, and every OK tap ends with finish.
                if(fromActivityMode == 0) {
                    Intent it = new Intent(this, MainActivity.class);
                    startActivity(it);
                } else if(fromActivityMode == 1) {
                    Intent it = new Intent(this, ImageCleanerActivity.class);
                    startActivity(it);
                }
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
