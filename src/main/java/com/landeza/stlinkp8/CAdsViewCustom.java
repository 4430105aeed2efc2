/*
 * Abstract ad view that holds the context and an optional event handler; subclasses implement
 * init, isActive, load and showMessage and report through the handler, which stays null until
 * setEventHandler is called.
 */
package com.landeza.stlinkp8;

import android.content.Context;

public abstract class CAdsViewCustom {
    protected IAdsViewEventHandler mEventHandler = null;
    protected Context mContext;

    public abstract void init();

    public abstract boolean isActive();

    public abstract void load();

    public abstract void showMessage();

    public CAdsViewCustom(Context context) {
        this.mContext = context;
    }

    public void setEventHandler(IAdsViewEventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    public interface IAdsViewEventHandler {
        void onAdsInitSuccess();

        void onAdsLoadFailed(int errorCode, String errorStr);

        void onAdsLoadSuccess();
    }
}
