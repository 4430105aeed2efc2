/*
 * Shows a banner ad inside an Activity and reports its progress to an IAdsViewEventHandler.
 * isActive decides from the upload count, stored donation counts and locale whether ads run at
 * all. init binds the views, attaches the listener and starts ad SDK initialization on a worker
 * thread, and load then requests an ad. Load results reach the handler through the listener, while
 * initialization success arrives on the worker thread.
 */
package com.landeza.stlinkp8;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class CAdsView extends CAdsViewCustom {
    /**
     * Passes load results on to mEventHandler only when one is set; closing an ad is not reported.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (CAdsView.this.mEventHandler != null) {
                CAdsView.this.mEventHandler.onAdsLoadSuccess();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (CAdsView.this.mEventHandler != null) {
                CAdsView.this.mEventHandler.onAdsLoadFailed(errorCode, getErrStr(errorCode));
            }
        }

        // Turns an error code into a name for the handler; any code other than 0 or 2 gives an
        // empty string.
        private String getErrStr(int code) {
            switch (code) {
                case 0:
                    return "ERROR_CODE_INTERNAL_ERROR";
                case 2:
                    return "ERROR_CODE_NETWORK_ERROR";
                default:
                    return "";
            }
        }
    };
    private AdView mView;
    private TextView mTvMessage;

    public CAdsView(Context context) {
        super(context);
    }

    @Override
    public boolean isActive() {
        SharedPreferences pref;
        CAppInfo ai = CAppInfo.getInstance();
        // No ads until at least one upload has succeeded; the count comes from CAppInfo and reads
        // 0 if its init was never called.
        if (ai.getSuccessUploadCount() == 0) {
            return false;
        }
        pref = PreferenceManager.getDefaultSharedPreferences(CGeneral.context);
        // A stored count above zero for any donation SKU turns ads off.
        for (String sku : DonationActivity.SKU) {
            int count = pref.getInt("Donate." + sku, 0);
            if (count > 0) {
                return false;
            }
        }
        if (Locale.getDefault().getLanguage().equals("uk")) {
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        // The context passed to the constructor must be an Activity, or this cast throws.
        Activity act = (Activity) this.mContext;
        this.mView = (AdView) act.findViewById(R.id.adView);
        if (this.mView == null) {
            Log.d("StLinkP8", "CAdsView. View is not found");
            // Returns before the listener is set and before initialization starts, so no handler
            // callback follows.
            return;
        }
        this.mView.setAdListener(this.mAdListener);
        this.mTvMessage = (TextView) act.findViewById(R.id.tvAdsMessage);
        new CLoadAdsThread().start();
    }

    @Override
    public void load() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mView.loadAd(adRequest);
    }

    @Override
    public void showMessage() {
        this.mTvMessage.setVisibility(View.VISIBLE);
    }

    private class CLoadAdsThread extends Thread {
        private CLoadAdsThread() {
        }

        @Override
        public void run() {
            // This runs off the UI thread, so onAdsInitSuccess is called on this worker thread
            // too; a handler that touches views has to switch threads itself.
            MobileAds.initialize(CAdsView.this.mContext, CGeneral.getResString(R.string.ads_mob_id));
            if (CAdsView.this.mEventHandler != null) {
                CAdsView.this.mEventHandler.onAdsInitSuccess();
            }
        }
    }
}
