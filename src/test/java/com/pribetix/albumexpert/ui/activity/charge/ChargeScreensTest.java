package com.pribetix.albumexpert.ui.activity.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import clean.PreferenceUtils;

import com.pribetix.albumexpert.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The charging assistant as the running app meets it: the power broadcasts that App registers
 * for open the charging screen on plug-in and the charge report on unplug.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // From Android 10 a background start needs the overlay permission (PopupPermission).
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void power(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void plugInOpensChargingScreenAndUnplugReportsTheRealDuration() {
        battery(40);
        power(Intent.ACTION_POWER_CONNECTED);

        Intent connect = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(40, connect.getIntExtra("data_level", 0));
        PowerConnectActivity charging = Robolectric.buildActivity(PowerConnectActivity.class, connect).setup().get();
        assertEquals("40%", text(charging, R.id.layout_id_battery_level));

        // Three minutes on the charger (more than charge_keep_time, 2 min), gaining 30 points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        battery(70);
        assertEquals("70%", text(charging, R.id.layout_id_battery_level));
        power(Intent.ACTION_POWER_DISCONNECTED);

        assertTrue(charging.isFinishing());
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerChargeActivity.class.getName(), report.getComponent().getClassName());
        PowerChargeActivity result = Robolectric.buildActivity(PowerChargeActivity.class, report).setup().get();
        assertTrue(text(result, R.id.layout_id_charge_time), text(result, R.id.layout_id_charge_time).matches("0:03:0\\d"));
        assertEquals("30%", text(result, R.id.layout_id_charged_level));
    }

    @Test
    public void shortChargeGivesNoReport() {
        battery(50);
        power(Intent.ACTION_POWER_CONNECTED);
        shadowOf(app).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        power(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchedOffAssistantOpensNothing() {
        PreferenceUtils.putInt(app, "key_discharge_open", 0);
        battery(50);
        power(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        power(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
