// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves; an ad service is not rebuilt here.
// It sends no request: loadAd logs the request it would send and answers later on the main looper, with a blank
// placeholder ad in a plain colour, or INVALID_REQUEST for an empty ad unit id.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final AdSize adSize;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Log.i("AdView", "loadAd " + adUnitId + " " + request);
        handler.post(new Runnable() {
            public void run() {
                // With no setAdListener call this throws here; in the SDK the listener is
                // optional.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.rgb(255, 193, 7));
                placeholder.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        listener.onPresentScreen(AdView.this);
                        listener.onLeaveApplication(AdView.this);
                    }
                });
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onReceiveAd(AdView.this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width == AdSize.FULL_WIDTH
                ? getResources().getDisplayMetrics().widthPixels : Math.round(adSize.width * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(adSize.height * density), MeasureSpec.EXACTLY));
    }
}
