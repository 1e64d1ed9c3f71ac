/*
 * Checks where the splash sends each kind of install, using a local AttributionServer whose table
 * knows an organic id with a medium and a campaign id. setUp points APIBase at that server and
 * clears the recorded analytics profiles, which live on YandexMetrica and so outlast a test;
 * tearDown stops the server. route sets the advertising id, launches the splash and returns the
 * intent it started.
 */
package com.ea.eatdonuts

import android.content.Context
import android.content.Intent
import attributionserver.AttributionServer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.onesignal.OneSignal
import com.sdk.checkertraffick.KEY_APP_API_KEY
import com.sdk.checkertraffick.model.SourceResponse
import com.sdk.checkertraffick.network.APIBase
import com.unity3d.player.UnityPlayerActivity
import com.yandex.metrica.YandexMetrica
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AttributionServer(
        mapOf(
            "organic-id" to SourceResponse("organic", utm_medium = "search"),
            "campaign-id" to SourceResponse("facebook", "donuts", "cpc", "winter")
        ), KEY_APP_API_KEY
    )

    @Before
    fun setUp() {
        APIBase.baseUrl = server.url
        YandexMetrica.profiles.clear()
    }

    @After
    fun tearDown() = server.close()

    /** Launches the splash for a device with this advertising id and returns where it went. */
    private fun route(idfa: String): Intent {
        AdvertisingIdClient.setId(app, idfa)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A single idle pass may come before the attribution answer arrives, so idleUntil keeps
        // running the main looper, for up to 10 s, until the splash finishes.
        idleUntil { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun appStartSetsUpPushAndAnalytics() {
        val push = OneSignal.initialized!!
        assertSame(app, push.context)
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, push.inFocusDisplaying)
        assertTrue(push.unsubscribeWhenNotificationsAreDisabled)
        assertEquals(app.getString(R.string.yandex_api_key), YandexMetrica.apiKey)
        assertSame(app, YandexMetrica.autoTracked)
    }

    @Test
    fun organicUserWithoutConsentGoesToConsentPageWithProfileReported() {
        // Without saved consent an organic install goes to the consent page, and the one reported
        // profile holds only the utm fields that are set, so the null term and campaign are left
        // out.
        assertEquals(MainAdvActivity::class.java.name, route("organic-id").component!!.className)
        assertEquals(
            mapOf("utm_source" to "organic", "utm_medium" to "search"),
            YandexMetrica.profiles.single().attributes
        )
    }

    @Test
    fun organicUserWithConsentGoesToGame() {
        app.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(SHARED_PREFERENCES_GDPR_KEY, true).apply()
        // An id missing from the server's table is answered as organic, and saved consent sends
        // that install to the game instead.
        assertEquals(UnityPlayerActivity::class.java.name, route("unknown-id").component!!.className)
    }

    @Test
    fun campaignUserGoesToGameWithNoProfile() {
        assertEquals(UnityPlayerActivity::class.java.name, route("campaign-id").component!!.className)
        assertTrue(YandexMetrica.profiles.isEmpty())
    }
}
