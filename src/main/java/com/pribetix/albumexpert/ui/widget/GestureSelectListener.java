package com.pribetix.albumexpert.ui.widget;

/**
 * A list cell that can be selected by a drag gesture over it.
 */
public interface GestureSelectListener {

    boolean onGestureSelect(int position);
}
