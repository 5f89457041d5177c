package com.pribetix.albumexpert.ui.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.BrowserLauncher;
import clean.ItemAdapter;
import clean.SettingItemHolder;
import clean.SettingViewHolderFactory;
import clean.StatisticLogger;
import clean.ToastUtils;
import clean.ViewTypeItem;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.Indexed;
import com.pribetix.albumexpert.bean.IndexedSource;
import com.pribetix.albumexpert.ui.activity.BaseActivity;
import com.pribetix.albumexpert.ui.activity.floatwindow.FloatWindowSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: the permanent-notification switch (view type 1), the charging-assistant switch (2) and
 * the plain rows (0) float window, privacy policy, user agreement, update and about us, built by
 * SettingViewHolderFactory through ItemAdapter.
 */
public class SettingActivity extends BaseActivity implements SettingItemHolder.OnSettingItemClickListener {

    private static final String PRIVACY_URL = "http://www.policy.example/policy/com_super_photo_gallery/privacy.html";
    private static final String AGREEMENT_URL = "http://www.policy.example/policy/com_super_photo_gallery/user_privacy.html";

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("extra_from_source", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatisticLogger.logShow("setting", "Activity", getIntent().getStringExtra("extra_from_source"));

        List<Indexed> items = new ArrayList<>();
        items.add(new ViewTypeItem(1));
        items.add(new ViewTypeItem(2));
        items.add(new IndexedSource(104, this));
        items.add(new IndexedSource(101, this));
        items.add(new IndexedSource(102, this));
        items.add(new IndexedSource(103, this));
        items.add(new IndexedSource(100, this));

        RecyclerView list = findViewById(R.id.rv_setting);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ItemAdapter(this, items, new SettingViewHolderFactory()));
    }

    @Override
    public void onSettingItemClick(IndexedSource item) {
        switch (item.index) {
            case 104:
                startActivity(new Intent(this, FloatWindowSetting.class));
                break;
            case 101:
                BrowserLauncher.open(this, PRIVACY_URL);
                break;
            case 102:
                BrowserLauncher.open(this, AGREEMENT_URL);
                break;
            case 103:
                ToastUtils.show(this, R.string.system_latest_version, Toast.LENGTH_SHORT);
                break;
            case 100:
                String version = "";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception ignore) {
                }
                ToastUtils.show(this, getString(R.string.string_app_name) + " " + version, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
