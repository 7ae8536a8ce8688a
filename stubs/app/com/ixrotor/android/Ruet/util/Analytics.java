// Stand-in for the analytics service, which can't be had here: a page view goes to the log only.
package com.ixrotor.android.Ruet.util;

import android.util.Log;

public class Analytics {

    public void trackPageView(String page) {
        Log.i("Analytics", "page view " + page);
    }
}
