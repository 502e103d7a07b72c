// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves; an ad service is not rebuilt here.
package com.google.ads;

/** An ad's size in dp; the smart banner takes the screen's whole width. */
public class AdSize {
    static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_MRECT = new AdSize(300, 250);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
    public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(160, 600);
    /**
     * Here always 50 dp; the SDK varies it by screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
