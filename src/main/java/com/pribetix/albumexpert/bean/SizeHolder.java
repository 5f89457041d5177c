package com.pribetix.albumexpert.bean;

/**
 * EventBus message carrying one int.
 */
public class SizeHolder {

    public int size;

    public SizeHolder(int size) {
        this.size = size;
    }
}
