/*
 * Hooks called when an action starts and when it finishes.
 */
package com.pribetix.albumexpert.utils.rubbish;

public interface ActionCallback {
    void onStart();
    void onFinish();
}
