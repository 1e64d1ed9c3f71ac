package com.sdk.checkertraffick.model

import android.content.Context

/**
 * One source check that AppPipe.Builder adds. The callback gets the check's answer, or null when
 * an online check failed.
 */
abstract class Query(val context: Context, val callback: ((SourceResponse?) -> Unit)?) {

    class KeyAppCheck(context: Context, val idfa: String, callback: ((SourceResponse?) -> Unit)?) :
        Query(context, callback)

    class PFIOnlineCheck(context: Context, val idfa: String, callback: ((SourceResponse?) -> Unit)?) :
        Query(context, callback)

    class PFIOfflineCheck(context: Context, callback: ((SourceResponse?) -> Unit)?) : Query(context, callback)
}
