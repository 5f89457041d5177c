package com.pribetix.albumexpert.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pribetix.albumexpert.R;

import java.util.List;

/**
 * Drop-down list of folder names under an anchor view; picking one reports it and closes.
 */
public class DirPopupWindow {

    public interface OnDirSelectedListener {
        void onDirSelected(String dirName);
    }

    private final PopupWindow popupWindow;

    public DirPopupWindow(Activity activity, final List<String> dirNames, final OnDirSelectedListener listener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_dir_list, null);
        ListView listView = content.findViewById(R.id.lv_dir);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_dir_popup, dirNames));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onDirSelected(dirNames.get(position));
                }
            }
        });
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
