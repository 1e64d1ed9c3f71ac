package com.ea.eatdonuts

import android.content.Context
import android.content.pm.PackageInfo
import android.telephony.TelephonyManager
import attributionserver.AttributionServer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.sdk.checkertraffick.KEY_APP_API_KEY
import com.sdk.checkertraffick.PFI_PACKAGE_NAME
import com.sdk.checkertraffick.network.APIBase
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_main_adv.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start, with Robolectric as its host; surefire runs it only when named (README). Starts
 * the attribution server from stubs/ with the installs file, launches the splash as a user would
 * and prints where the app went and what analytics got. Settings are -D properties: idfa,
 * installs, locale, operator, pfi and consent.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun setting(name: String, default: String) = System.getProperty(name, default)

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers(setting("locale", "en-rUS"))
        // An empty installs setting leaves the server down, so the offline check answers.
        val server = setting("installs", "src/test/resources/installs.json").takeIf { it.isNotEmpty() }
            ?.let { AttributionServer(AttributionServer.installs(File(it).readText()), KEY_APP_API_KEY) }
        server?.let { APIBase.baseUrl = it.url }
        System.getProperty("idfa")?.let { AdvertisingIdClient.setId(app, it) }
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName(setting("operator", ""))
        if (setting("pfi", "false").toBoolean()) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = PFI_PACKAGE_NAME })
        }
        app.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(SHARED_PREFERENCES_GDPR_KEY, setting("consent", "false").toBoolean()).apply()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        println("advertising id: ${AdvertisingIdClient.getAdvertisingIdInfo(app).id}")
        println("started: ${next.component!!.className}")
        if (next.component!!.className == MainAdvActivity::class.java.name) {
            val consentPage = Robolectric.buildActivity(MainAdvActivity::class.java, next).setup().get()
            println("consent page: ${shadowOf(consentPage.web).lastLoadedUrl}")
        }
        println("analytics: profiles ${YandexMetrica.profiles.map { it.attributes }}, events ${YandexMetrica.events}")
        server?.close()
    }
}
