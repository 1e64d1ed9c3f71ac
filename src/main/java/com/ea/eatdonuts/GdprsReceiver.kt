/*
 * Bridges JavaScript in a WebView to native code: once registered as a JavaScript interface, each
 * method can be called from page scripts, logs its name, and forwards to the supplied
 * IGdprsJSCallback.
 */
package com.ea.eatdonuts

import android.util.Log
import android.webkit.JavascriptInterface

class GdprsReceiver(
    val gdprsJSCallback: IGdprsJSCallback
) {
    private val TAG = "TAG_GDPRS"

    @JavascriptInterface
    fun acceptGDPR() {
        Log.i(TAG, "acceptGDPR")
        gdprsJSCallback.acceptGDPR()
    }

    @JavascriptInterface
    fun declineGDPR() {
        Log.i(TAG, "declineGDPR")
        gdprsJSCallback.declineGDPR()
    }

    @JavascriptInterface
    fun didShowAdv() {
        Log.i(TAG, "didShowAdv")
        gdprsJSCallback.didShowAdv()
    }

    @JavascriptInterface
    fun didShowGDPR() {
        Log.i(TAG, "didShowGDPR")
        gdprsJSCallback.didShowGDPR()
    }
}
