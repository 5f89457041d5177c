package com.pribetix.albumexpert.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import clean.PreferenceUtils;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The popup NCSeivice raises: mode 1 is the low-disk prompt leading to the photo cleaner, mode 0
 * leads home.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPopupDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CommonPopupDialogActivity open(int mode) {
        Intent intent = new Intent(app, CommonPopupDialogActivity.class);
        intent.putExtra("extra_from_activity_stack_navigator", mode);
        intent.putExtra("size_tag", 5L * 1024 * 1024);
        return Robolectric.buildActivity(CommonPopupDialogActivity.class, intent).setup().get();
    }

    @Test
    public void diskModeShowsPromptAndOpensPhotoCleaner() {
        CommonPopupDialogActivity popup = open(1);
        assertEquals(app.getString(R.string.string_out_popup_disk_title), ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_progress).getVisibility());
        assertTrue(PreferenceUtils.getBoolean(app, "key_is_show_disk_dailog", false));

        popup.findViewById(R.id.tv_ok).performClick();
        assertEquals(ImageCleanerActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void newModeOpensHome() {
        CommonPopupDialogActivity popup = open(0);
        assertEquals(app.getString(R.string.string_nc_new_image_title), ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(PreferenceUtils.getLong(app, "key_is_show_new_dailog", 0L) > 0);
        popup.findViewById(R.id.tv_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }
}
