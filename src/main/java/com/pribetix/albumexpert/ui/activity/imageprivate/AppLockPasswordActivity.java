/*
 * Shows a full-screen LockView that either checks an existing lock or, when none is stored, has
 * the user set one by entering it twice. setupLockView reads the stored lock type once, and the
 * LockView callbacks send each finished pattern or PIN to verifyPassword or handleSetPassword.
 * firstPassword and pwdStep carry state between the two entries of a new secret, and resetInput
 * clears them after any failure. Handler message 1 clears the view's input after a delay, and any
 * new input cancels it. Success opens ImagePrivateActivity and finishes; leaving by back posts
 * BooleanHolder(false) on EventBus.
 */
package com.pribetix.albumexpert.ui.activity.imageprivate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import clean.BooleanHolder;
import clean.LockSettings;
import clean.StatisticLogger;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.widget.LockView;

import org.greenrobot.eventbus.EventBus;

public class AppLockPasswordActivity extends BaseActivity {

    /**
     * First entry of a new secret; when empty, the next finished input counts as the first entry
     * again.
     */
    private String firstPassword;
    /**
     * Set to 11 after the first entry, 12 after a matching confirmation and 13 after any error;
     * only 11 is read, to choose the short-pattern tip.
     */
    private int pwdStep;
    private LockView lockView;

    /**
     * Taken from the key_source extra: 1 hides the bottom view and shows the reset title, 2 and 3
     * show the forget-password title, and any value above 0 shows the lock image.
     */
    private int source;
    // Message 1 clears the lock view input after a short delay
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (lockView != null) {
                        lockView.clearInput();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockView = new LockView(this);
        setContentView(lockView);
        setStatusBarColor(getResources().getColor(R.color.color_main));
        setupLockView();
        StatisticLogger.logShow("password", "", "");
    }

    /**
     * Stays -1 until setupLockView reads the stored type; any value of 0 or more means a lock
     * exists, so input is checked instead of set.
     */
    private int lockType = -1;

    private void setupLockView() {
        source = getIntent().getIntExtra("key_source", 0);
        lockType = LockSettings.getLockType(this);
        // With a stored lock the input type is fixed to it and the change-type button is hidden;
        // during setup the user may switch between pattern and PIN.
        if (lockType >= 0) {
            lockView.setLockType(lockType);
            lockView.setChangeTypeButtonVisible(false);
            lockView.setActionBarTitleText(getResources().getString(R.string.string_private_pwd_unlock));

        } else {
            lockView.setChangeTypeButtonVisible(true);
            lockView.setActionBarTitleText(getResources().getString(R.string.string_private_pwd_set));
        }
        lockView.setInputEnabled(true);
        lockView.setPatternVisibility(true);
        lockView.setVibrateMode(true);
        lockView.setLockImageViewVisible(source > 0);
        // These titles override the ones set above, so this switch has to stay after the lockType
        // branch; other source values keep the earlier title.
        switch (source) {
            case 2:
            case 3:
                lockView.setActionBarTitleText(getString(R.string.applock_forget_password));
                break;
            case 1:
                lockView.setActionBarTitleText(getString(R.string.reset_password_actionbar_text));
                break;
        }
        lockView.setContentTextResId(R.string.applock_lockview_please_set_password);
        lockView.setMoreBtnVisible(false);
        if (source == 1) {
            lockView.setBottomViewVisibility(android.view.View.GONE);
        } else {
            lockView.setBottomViewVisibility(android.view.View.VISIBLE);
        }
        lockView.setLockViewCallback(new LockView.LockViewCallback() {

            @Override
            public void onBackClick() {
                exitPrivate();
            }

            @Override
            public void onLockTypeChanged() {
                // Dropping the first entry on a type switch stops a pattern from being confirmed
                // against a PIN.
                firstPassword = null;
            }

            @Override
            public void onInputStart() {
                // Cancels a pending clear so it cannot wipe input the user has just started.
                handler.removeMessages(1);
            }

            @Override
            public void onPasswordComplete(String result) {
                if (lockType >= 0) {
                    verifyPassword(1, result);
                } else {
                    handleSetPassword(1, result);
                }
            }

            @Override
            public void onPatternComplete(int resultCode, String result) {
                // resultCode is compared as a point count: a 3-point pattern is rejected before
                // any check or save. With pwdStep 11 a confirmation was pending, so the mismatch
                // tip is shown, and resetInput also drops the first entry, so setup starts over.
                if (resultCode < 4) { // 小于4个点
                    if (pwdStep == 11) {
                        lockView.showTip(R.string.lockview_pattern_error, 0L, true);
                    } else {
                        lockView.showTip(R.string.applock_text_set_pattern_four_point, 0L, true);
                    }
                    resetInput();
                } else {
                    if (lockType >= 0) {
                        verifyPassword(0, result);
                    } else {
                        handleSetPassword(0, result);
                    }
                }
            }

            @Override
            public void onMoreClick(android.view.View v) {
            }

            @Override
            public void onHomeClick() {
            }
        });
    }

    /**
     * The lockType parameter (0 pattern, 1 PIN) hides the field of the same name. With no first
     * entry, result is stored and the user is asked again; otherwise result is compared with
     * equals. For example "1234" then "1243" fails, clears firstPassword and the next input counts
     * as a first entry.
     */
    private void handleSetPassword(int lockType, String result) {

        if (TextUtils.isEmpty(firstPassword)) {
            pwdStep = 11;
            firstPassword = result;
            if (lockType == 0) {
                lockView.showTip(R.string.lockview_set_pattern_again, 0, true);
            } else {
                lockView.showTip(R.string.applock_text_set_password_input_again, 0, true);
            }
            // Clears the view after 500 ms so the confirmation can be drawn on an empty pad.
            resetDelayed(500);
        } else {
            if (firstPassword.equals(result)) {
                pwdStep = 12;
                // Stores with the application context, not the activity that is about to finish.
                savePassword(this.getApplicationContext(), lockType, firstPassword);
                startActivity(new Intent(this, ImagePrivateActivity.class));
                finish();
            } else {
                resetInput();
                if (lockType == 0) {
                    lockView.showTip(R.string.lockview_pattern_error, 0, true);
                } else {
                    lockView.showTip(R.string.applock_text_set_password_two_error, 0, true);
                }
            }
        }
    }

    /**
     * Patterns go to checkProtectPassword and PINs to checkPassword; any other type leaves
     * verifyResult false and is treated as a wrong entry.
     */
    private void verifyPassword(int lockType, String result) {
        boolean verifyResult = false;

        switch (lockType) { // 0为图案，1为密码
            case 0:
                verifyResult = LockSettings.checkProtectPassword(getApplicationContext(), result);
                break;

            case 1:
                verifyResult = LockSettings.checkPassword(getApplicationContext(), result);
                break;
        }

        if (verifyResult) {
            startActivity(new Intent(this, ImagePrivateActivity.class));
            finish();
        } else {
            resetInput();
        }
    }

    /**
     * Does nothing for a null context or a type other than 0 or 1; the secret is written before
     * the lock type that marks it active.
     */
    public static void savePassword(Context context, int lockType, String password) {
        if (context == null) {
            return;
        }

        switch (lockType) { // 0为图案，1为密码
            case 0:
                LockSettings.saveProtectPassword(context, password);
                LockSettings.setLockType(context, 0);
                break;

            case 1:
                LockSettings.savePassword(context, password);
                LockSettings.setLockType(context, 1);
                break;
        }
    }

    /**
     * Removing first keeps at most one pending clear, so each call restarts the delay.
     */
    private void resetDelayed(long delay) {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Clears firstPassword as well, so any failure during setup also discards the first entry.
     */
    private void resetInput() {

        firstPassword = null;
        pwdStep = 13;
        lockView.showInputError();
        resetDelayed(500);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        exitPrivate();
    }

    /**
     * Calls the superclass back handling directly, since this class's onBackPressed calls back
     * into here.
     */
    private void exitPrivate() {
        super.onBackPressed();
        EventBus.getDefault().post(new BooleanHolder(false));
    }
}
