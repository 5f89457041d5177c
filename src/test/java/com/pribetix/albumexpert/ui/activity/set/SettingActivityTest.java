package com.pribetix.albumexpert.ui.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import clean.ChargeHelper;
import clean.PermNotificationSwitch;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.MainActivity;
import com.pribetix.albumexpert.ui.activity.floatwindow.FloatWindowSetting;
import com.pribetix.albumexpert.ui.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings, opened from Home's gear: the permanent-notification and charging-assistant switches
 * turn off and on again, and the float-window row opens FloatWindowSetting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesTurnOffAndOnAndFloatWindowRowOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.iv_set).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.rv_setting);
        shadowOf(Looper.getMainLooper()).idle();

        View notice = list.getChildAt(0);
        View charging = list.getChildAt(1);
        assertTrue(((SwitchButton) notice.findViewById(R.id.switch_btn)).isChecked());
        notice.performClick();
        assertFalse(PermNotificationSwitch.isPermNotificationEnabled(app));
        assertNull(shadowOf(manager).getNotification(R.layout.notification_tools));
        notice.performClick();
        assertTrue(PermNotificationSwitch.isPermNotificationEnabled(app));
        assertNotNull(shadowOf(manager).getNotification(R.layout.notification_tools));

        assertTrue(((SwitchButton) charging.findViewById(R.id.switch_btn)).isChecked());
        charging.performClick();
        assertFalse(ChargeHelper.isChargeSwitchOn(app));
        assertFalse(((SwitchButton) charging.findViewById(R.id.switch_btn)).isChecked());
        charging.performClick();
        assertTrue(ChargeHelper.isChargeSwitchOn(app));

        list.getChildAt(2).performClick();
        assertEquals(FloatWindowSetting.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
