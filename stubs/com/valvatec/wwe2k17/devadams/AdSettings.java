package com.valvatec.wwe2k17.devadams;

/**
 * Stand-in for the ad service's settings: where a page puts its banner.
 */
public final class AdSettings {

    private AdSettings() {
    }

    public enum BannerPosition {
        NONE
    }
}
