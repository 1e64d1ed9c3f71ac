// Stand-in for the OneSignal push SDK, which no registry here serves: only the members that App
// calls. It keeps the settings that init() got, so a run can read them.
package com.onesignal

import android.content.Context

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    /** The builder whose init() ran last, or null before any. */
    var initialized: Builder? = null
        private set

    fun startInit(context: Context) = Builder(context)

    class Builder(val context: Context) {
        var inFocusDisplaying: OSInFocusDisplayOption? = null
            private set
        var unsubscribeWhenNotificationsAreDisabled = false
            private set

        fun inFocusDisplaying(option: OSInFocusDisplayOption) = apply { inFocusDisplaying = option }

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = apply { unsubscribeWhenNotificationsAreDisabled = set }

        fun init() {
            initialized = this
        }
    }
}
