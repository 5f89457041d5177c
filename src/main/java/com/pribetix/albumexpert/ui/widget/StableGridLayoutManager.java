package com.pribetix.albumexpert.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.Logger;

/**
 * Grid layout manager for lists whose data may change while a layout runs: an inconsistency
 * ends that layout pass instead of the app.
 */
public class StableGridLayoutManager extends GridLayoutManager {

    public StableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("StableGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
