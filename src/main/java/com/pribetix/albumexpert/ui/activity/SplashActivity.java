/*
 * Launch screen that either shows a full-screen splash ad in fl_ad_view or waits one second, then
 * opens MainActivity and finishes. The ad path is taken only when the API level is below M or d.a
 * returns true for the storage and phone-state permissions. The ad_config.prop cloud properties
 * must also enable it, with non-empty unit and placement ids. Once an ad is loaded, skip or
 * countdown end leads to goToMain, and so does a load failure. onDestroy clears pending delayed
 * runnables and calls c() on the loader.
 */
package com.pribetix.albumexpert.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import clean.AdTypes;
import clean.AdError;
import clean.DownloadListener;
import clean.SplashAdListener;
import clean.SplashAdInteractionListener;
import clean.AdInfo;
import clean.Logger;
import clean.CloudPropertyManager;

import com.pribetix.albumexpert.R;
import com.k.permission.d;

import org.hulk.mediation.openapi.l;
import org.hulk.mediation.openapi.m;

/**
 * 闪屏启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Created only by loadSplashAd, so it stays null on the timer paths, which is why onDestroy
     * checks it.
     */
    private l adLoader;
    private ViewGroup adContainer;
    /**
     * Main-thread handler for the one-second fallback; onDestroy removes everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        setStatusBarColor(getResources().getColor(R.color.color_white), true);

        adContainer = findViewById(R.id.fl_ad_view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || d.a(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
            // op defaults to 1 and both ids have non-empty defaults, so without stored cloud
            // values the ad path is chosen. Setting op to anything but 1, or clearing either id,
            // falls back to the timer.
            int op = CloudPropertyManager.getInt(this, "ad_config.prop", "splash_screen_ad", 1);
            String unitId = CloudPropertyManager.getString(this, "ad_config.prop", "splash_unitid", "YOUR_SPLASH_UNIT_ID");
            String pid = CloudPropertyManager.getString(this, "ad_config.prop", "splash_pid", "YOUR_SPLASH_PID");

            Logger.info("SplashActivity", "op=" + op + ",unitId=" +unitId + ",pid=" + pid);

            if(op == 1 && !TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(pid)) {
                // On this branch no delayed goToMain is posted, so leaving the splash depends on
                // the ad callbacks below.
                loadSplashAd(unitId, pid);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMain();
                    }
                }, 1000);
            }
        } else {
            // Reached on M and above when d.a returns false. No ad is requested, and MainActivity
            // opens after one second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 1000);
        }

    }

    private void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so a delayed goToMain cannot start
        // MainActivity after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        if (adLoader != null) {
            adLoader.c();
        }
    }

    private void loadSplashAd(String unitId, String pid) {
        Logger.debug("SplashActivity", "fl_ad_view w = " + adContainer.getWidth());
        Logger.debug("SplashActivity", "fl_ad_view h = " + adContainer.getHeight());
        adContainer.setVisibility(View.VISIBLE);
        // 设置广告位参数，支付开屏，时间等
        m adSize = new m.a(AdTypes.TYPE_FULL_SCREEN)
                .a(
                        // 单位毫秒,广告倒计时时长
                        3000L).a();

        // 初始化 SplashAdLoader 加载广告物料
        adLoader = new l(
                SplashActivity.this,
                unitId,
                pid,
                adContainer,
                adSize);

        adLoader.a(new SplashAdListener() {
            // The loader argument shadows the field of the same name, so the a() calls below act
            // on that argument.
            @Override
            public void onAdLoaded(l adLoader, boolean fromCache) {
                Logger.debug("SplashActivity", "请求开屏广告成功");
                adContainer.setVisibility(View.VISIBLE);
                // 调用 SplashAdLoader 显示广告
                adLoader.a();
                // Download events are only logged, and onDownloadStart does nothing.
                adLoader.a(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String packageName) {

                    }

                    @Override
                    public void onDownloadFinished(String packageName) {
                        Logger.debug("SplashActivity", "onDownloadFinished =====   " + packageName);
                    }

                    @Override
                    public void onDownloadStateChanged(String packageName) {
                        Logger.debug("SplashActivity", "onDownloadFinished =====   " + packageName);
                    }

                    @Override
                    public void onInstalled(String packageName) {
                        Logger.debug("SplashActivity", "onInstalled =====   " + packageName);
                    }
                });
                // Both skip and countdown end lead to goToMain; impressions and clicks are only
                // logged.
                adLoader.a(new SplashAdInteractionListener() {
                    @Override
                    public void onAdSkip() {
                        Logger.debug("SplashActivity", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.debug("SplashActivity", "onAdTimeOver");
                        goToMain();
                    }

                    @Override
                    public void onAdImpressed() {
                        Logger.debug("SplashActivity", "onAdImpressed");
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.debug("SplashActivity", "onAdClicked");
                    }
                });
            }

            @Override
            public void onAdFailed(AdError adErrorCode) {
                // A failed request opens MainActivity at once rather than after the one-second
                // delay.
                Logger.debug("SplashActivity", "请求开屏广告失败 errorCode = " + adErrorCode);
                goToMain();
            }

            @Override
            public void onRealRequestFailed(AdError adErrorCode, AdInfo adInfo) {

            }

            @Override
            public void onRealRequestStart(AdInfo adInfo) {
                // adInfo may be null here, in which case nothing is logged.
                if (null != adInfo) {
                    Logger.debug("SplashActivity", "真正开始请求开屏广告失败 getUnitId = " + adInfo.getUnitId());
                    Logger.debug("SplashActivity", "真正开始请求开屏广告失败 getAdPlacementId = " + adInfo.getAdPlacementId());
                    Logger.debug("SplashActivity", "真正开始请求开屏广告失败 getSourceType = " + adInfo.getSourceType());
                }
            }
        });
        adLoader.b();
    }

}
