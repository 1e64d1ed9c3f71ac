// Stand-in for the AppMetrica (Yandex Metrica) analytics SDK, which no registry here serves: only
// the members that the app calls. It keeps and logs what it was given, so a run can read it.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log
import com.yandex.metrica.profile.UserProfile

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder internal constructor(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    private const val TAG = "YandexMetrica"
    var apiKey: String? = null
        private set
    var autoTracked: Application? = null
        private set
    val events = mutableListOf<String>()
    val profiles = mutableListOf<UserProfile>()

    fun activate(context: Context, config: YandexMetricaConfig) {
        apiKey = config.apiKey
        Log.i(TAG, "activate: ${config.apiKey}")
    }

    fun enableActivityAutoTracking(application: Application) {
        autoTracked = application
        Log.i(TAG, "activity auto-tracking: $application")
    }

    fun reportEvent(name: String) {
        events += name
        Log.i(TAG, "event: $name")
    }

    fun reportUserProfile(profile: UserProfile) {
        profiles += profile
        Log.i(TAG, "user profile: ${profile.attributes}")
    }
}
