package com.pribetix.albumexpert.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribetix.albumexpert.R;

/**
 * Popup with the four sort choices of view_popup_sort_layout: newest first, oldest first, largest
 * first, by name. Hosts map them to sort codes 0, 4, 1 and 2; setSortType marks the current one.
 */
public class SortPopup extends PopupWindow implements View.OnClickListener {

    public interface SortListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onFourthItemClick();
    }

    /** Sort code of each item, in item order. */
    private static final int[] SORT_CODES = {0, 4, 1, 2};

    private final TextView[] itemViews = new TextView[4];
    private SortListener sortListener;

    public SortPopup(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        itemViews[0] = contentView.findViewById(R.id.sort_item_newest);
        itemViews[1] = contentView.findViewById(R.id.sort_item_oldest);
        itemViews[2] = contentView.findViewById(R.id.sort_item_largest);
        itemViews[3] = contentView.findViewById(R.id.sort_item_name);
        for (TextView item : itemViews) {
            item.setOnClickListener(this);
        }
    }

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    public void setSortType(int sortType) {
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setSelected(SORT_CODES[i] == sortType);
        }
    }

    @Override
    public void onClick(View v) {
        if (sortListener == null) {
            return;
        }
        if (v == itemViews[0]) {
            sortListener.onFirstItemClick();
        } else if (v == itemViews[1]) {
            sortListener.onSecondItemClick();
        } else if (v == itemViews[2]) {
            sortListener.onThirdItemClick();
        } else if (v == itemViews[3]) {
            sortListener.onFourthItemClick();
        }
    }
}
