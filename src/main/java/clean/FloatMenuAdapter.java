/*
 * Adapter for a floating menu whose rows take their title from their position and their icon from
 * the item's id. Tapping a row launches one of four activities chosen by that position:
 * RubbishCleanScanActivity, ImageCleanerActivity, ScreenRecorderActivity or ScreenShotActivity.
 * Each tap also hides the floating view. The item list must be in the same order as both switches,
 * because titles and actions follow the position and not the item.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetix.albumexpert.App;
import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.MenuItem;
import com.pribetix.albumexpert.ui.activity.floatwindow.ScreenShotActivity;
import com.pribetix.albumexpert.ui.activity.image.ImageCleanerActivity;
import com.pribetix.albumexpert.ui.activity.rubbish.RubbishCleanScanActivity;
import com.pribetix.albumexpert.ui.activity.screenrecord.ScreenRecorderActivity;

public class FloatMenuAdapter extends BaseRecyclerAdapter2<MenuItem> {

    /**
     * Built once per adapter from the constructor's context and returned by getFloatManager.
     */
    public FloatManager floatManager;

    Context context;

    public FloatMenuAdapter(Context context) {

        this.context = context;
        this.floatManager = new FloatManager(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_float_menu_layout;
    }

    @Override
    public void onBindItem(ViewCacheHolder holder, int position) {

        LinearLayout ll_float_item = (LinearLayout) holder.findViewCached(R.id.ll_float_item);
        ImageView iv_float_menu = (ImageView) holder.findViewCached(R.id.iv_float_menu);
        TextView tv_float_menu = (TextView)holder.findViewCached(R.id.tv_float_menu);
        tv_float_menu.setText(getMenuTitle(position));
        // The item's id is used directly as a drawable resource id.
        iv_float_menu.setBackground(ResourceStrings.getDrawable(items.get(position).getItemId()));
        ll_float_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the action, so a row past index 3 does
                // nothing when tapped.
                switch (position){
                    case 0:
                        Intent intent = new Intent(SdkConfig.getApplication(), RubbishCleanScanActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SettingsLauncher.getInstance().launch(SdkConfig.getApplication(),
                                intent, RubbishCleanScanActivity.class.getName());
                        App.viewManager.hide();
                        // Click events are logged for positions 0, 1 (only when it launches) and
                        // 3; position 2 logs nothing.
                        StatisticLogger.logClick("junk_clean", "", "widget");
                        break;
                    case 1:
                        // The image cleaner opens only when both static scanner fields are
                        // non-null; otherwise a short toast with string_main_scan is shown. The
                        // floating view is hidden in both cases.
                        if(RubbishScanner.lastResult != null && RubbishScanner.pendingItemsByPath != null){
                            Intent intent1 = new Intent(SdkConfig.getApplication(), ImageCleanerActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SettingsLauncher.getInstance().launch(SdkConfig.getApplication(),
                                    intent1, ImageCleanerActivity.class.getName());
                            StatisticLogger.logClick("picture_clean", "", "widget");
                        }else {
                            ToastUtils.show(SdkConfig.getApplication(), R.string.string_main_scan, Toast.LENGTH_SHORT);
                        }
                        App.viewManager.hide();
                        break;
                    case 2:

                        Intent intent2 = new Intent(SdkConfig.getApplication(), ScreenRecorderActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Here the floating view is hidden before the launch, whereas position 0
                        // hides it after the launch.
                        App.viewManager.hide();
                        SettingsLauncher.getInstance().launch(SdkConfig.getApplication(),
                                intent2, ScreenRecorderActivity.class.getName());
                        break;
                    case 3:

                        // Sets the shared static flag before the view is hidden and the screenshot
                        // activity is started.
                        ScreenRecordState.active = true;
                        App.viewManager.hide();
                        Intent intent3 = new Intent(SdkConfig.getApplication(), ScreenShotActivity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SettingsLauncher.getInstance().launch(SdkConfig.getApplication(),
                                intent3, ScreenShotActivity.class.getName());
                        StatisticLogger.logClick("screen_capture", "", "widget");
                        break;
                }


            }
        });




    }
    /**
     * Returns titles in the same order as the click switch; any other index gives an empty string.
     */
    private String getMenuTitle(int index){
        switch (index){
            case 0:
                return ResourceStrings.getString(R.string.junk_files);
            case 1:
                return ResourceStrings.getString(R.string.image_clean);
            case 2:
                return ResourceStrings.getString(R.string.string_screen_title);
            case 3:
                return ResourceStrings.getString(R.string.float_screenshot);
            default:
                return "";
        }
    }




    public FloatManager getFloatManager() {
        return floatManager;
    }
}
