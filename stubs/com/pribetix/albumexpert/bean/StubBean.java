/*
 * Part of the ad SDK stand-in: the empty EventBus event that asks Home to load its "stay" interstitial.
 */
package com.pribetix.albumexpert.bean;

public class StubBean {
}
