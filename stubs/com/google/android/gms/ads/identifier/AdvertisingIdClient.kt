// Stand-in for Google Play services' advertising id client (the served one needs Play services on
// the device): the device's advertising id is a random UUID kept per install, which a run may set.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    private const val PREFERENCES = "advertising_id"
    private const val KEY = "id"

    class Info(val id: String)

    fun getAdvertisingIdInfo(context: Context): Info {
        val id = preferences(context).getString(KEY, null)
        return Info(id ?: UUID.randomUUID().toString().also { setId(context, it) })
    }

    fun setId(context: Context, id: String) = preferences(context).edit().putString(KEY, id).apply()

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
