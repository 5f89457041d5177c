package com.pribetix.albumexpert.ui.activity.similar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import clean.ImagePagerAdapter;

import com.pribetix.albumexpert.R;
import com.pribetix.albumexpert.bean.ItemComparator;
import com.pribetix.albumexpert.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager over the files of a result screen, opened at one of them. The delete button
 * moves the shown photo into the in-app recycle bin; the paths and sizes deleted go back to the
 * caller as deletePathList / deleteSizeList.
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_INDEX = "extra_index";
    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_TITLE = "extra_title";

    private ViewPager viewPager;
    private TextView titleView;
    private View topBar;
    private View bottomBar;
    private ImagePagerAdapter adapter;
    private List<ItemComparator.FileEntry> entries;
    private String title;
    private boolean deleting;

    private final ArrayList<String> deletePathList = new ArrayList<>();
    private final ArrayList<String> deleteSizeList = new ArrayList<>();

    public static void start(Activity activity, int index, ItemComparator data, int type, String title,
                             int requestCode) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ItemComparator data = (ItemComparator) getIntent().getSerializableExtra(EXTRA_DATA);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        entries = new ArrayList<>();
        if (data != null && data.entries != null) {
            entries.addAll(data.entries);
        }
        if (entries.isEmpty()) {
            finish();
            return;
        }
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), entries.size() - 1));

        titleView = findViewById(R.id.tv_preview_title);
        topBar = findViewById(R.id.rl_preview_top);
        bottomBar = findViewById(R.id.ll_preview_bottom);
        findViewById(R.id.iv_preview_back).setOnClickListener(this);
        findViewById(R.id.tv_preview_delete).setOnClickListener(this);

        viewPager = findViewById(R.id.vp_preview);
        adapter = new ImagePagerAdapter(this, entries, new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                topBar.setVisibility(visibility);
                bottomBar.setVisibility(visibility);
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        viewPager.setCurrentItem(index, false);
        updateTitle();
    }

    private void updateTitle() {
        String position = (viewPager.getCurrentItem() + 1) + "/" + entries.size();
        titleView.setText(title == null ? position : title + "  " + position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_preview_back) {
            finish();
        } else if (id == R.id.tv_preview_delete) {
            deleteCurrent();
        }
    }

    private void deleteCurrent() {
        if (deleting || entries.isEmpty()) {
            return;
        }
        deleting = true;
        final int position = viewPager.getCurrentItem();
        final ItemComparator.FileEntry entry = entries.get(position);
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return moveToRecycle(new File(entry.path));
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                deleting = false;
                if (isFinishing() || !Boolean.TRUE.equals(task.getResult())) {
                    return null;
                }
                deletePathList.add(entry.path);
                deleteSizeList.add(String.valueOf(entry.size));
                entries.remove(entry);
                if (entries.isEmpty()) {
                    finish();
                    return null;
                }
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(Math.min(position, entries.size() - 1), false);
                updateTitle();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Copies the file into the recycle bin, drops its MediaStore row and deletes it, as the similar
     * screen's own delete does. False when nothing was deleted.
     */
    private boolean moveToRecycle(File file) {
        if (ImageQualityActivity.copyToRecycle(file) != null) {
            return false;
        }
        ImageQualityActivity.deleteMediaStoreEntry(this, file);
        return !file.exists() || file.delete();
    }

    @Override
    public void finish() {
        if (!deletePathList.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra("deletePathList", deletePathList);
            data.putStringArrayListExtra("deleteSizeList", deleteSizeList);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
