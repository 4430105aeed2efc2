// Stand-in for Google Mobile Ads' AdView (not served by the reachable registries): a plain grey
// banner strip, 50dp high and as wide as it is given, with no network or ad content. loadAd answers through the AdListener on the main thread:
// loaded when the device reports an active network, else failed with ERROR_CODE_NETWORK_ERROR.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) return;
                if (info != null && info.isConnected()) mAdListener.onAdLoaded();
                else mAdListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
