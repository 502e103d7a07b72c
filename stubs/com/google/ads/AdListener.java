// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves; an ad service is not rebuilt here.
package com.google.ads;

/** What an Ad tells about its requests and the user's taps. */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
