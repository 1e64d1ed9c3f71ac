/*
 * Tests the consent screen in a Russian locale with the operator name "Mobile One", driving its
 * WebView through Robolectric shadows. Each test gets a new activity from the field initializers.
 * bridge is the object registered as the page's "Android" JavaScript interface, so calling it acts
 * as the page's script would. The WebViewClient and WebChromeClient callbacks are fired by hand.
 */
package com.ea.eatdonuts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.TextView
import com.unity3d.player.UnityPlayerActivity
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_main_adv.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru-rRU")
class MainAdvActivityTest {
    private val activity = Robolectric.buildActivity(MainAdvActivity::class.java).apply {
        // The name goes on the shadow before setup because the URL loaded during setup already
        // carries it.
        shadowOf(get().getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Mobile One")
    }.setup().get()
    private val page = shadowOf(activity.web)
    private val bridge = page.getJavascriptInterface("Android") as GdprsReceiver

    /**
     * Fires an ERROR_CONNECT error for a main-frame request at the page's client, as a failed page
     * load would.
     */
    private fun mainFrameError() = page.webViewClient.onReceivedError(activity.web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://gdpr-landing.example/")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = "offline"
    })

    /**
     * Of the progress bar, the page and the no-internet layout, the tests expect exactly one to be
     * visible at a time.
     */
    private fun visible() = listOf(activity.progress_bar, activity.web, activity.layout_no_internet)
        .filter { it.visibility == View.VISIBLE }

    /**
     * Runs the main-looper tasks due within millis of fake time; after(0) runs only those already
     * due.
     */
    private fun after(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun consentPageCarriesTheLocalesCountryAndTheOperator() {
        // The language parameter follows the locale's country, lowercased: ru-rRU gives ru and
        // de-rDE gives de, while "en" has no country and leaves it empty. The space in the
        // operator name becomes an underscore in mno.
        assertEquals("https://gdpr-landing.example/rd2/0cR11/gdpr-s?language=ru&mno=Mobile_One", page.lastLoadedUrl)
        RuntimeEnvironment.setQualifiers("de-rDE")
        val german = Robolectric.buildActivity(MainAdvActivity::class.java).setup().get()
        assertTrue(shadowOf(german.web).lastLoadedUrl.contains("?language=de&"))
        RuntimeEnvironment.setQualifiers("en")
        val noCountry = Robolectric.buildActivity(MainAdvActivity::class.java).setup().get()
        assertTrue(shadowOf(noCountry.web).lastLoadedUrl.contains("?language=&"))
    }

    @Test
    fun pagesReachNeitherOtherFilesNorPlainHttp() = activity.web.settings.run {
        assertFalse(allowFileAccessFromFileURLs || allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, mixedContentMode)
    }

    @Test
    fun acceptSavesConsentAndStartsTheGame() {
        // Accepting saves consent, shows a toast in the Russian locale, starts the game and
        // finishes this screen.
        bridge.acceptGDPR()
        assertTrue(activity.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getBoolean(SHARED_PREFERENCES_GDPR_KEY, false))
        assertEquals("GDPR принято", ShadowToast.getTextOfLatestToast())
        assertEquals(UnityPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declineShowsTheSnackbarAndShowEventsReachAnalytics() {
        YandexMetrica.events.clear()
        // Events are cleared first because they outlast a test, and the snackbar's text view is
        // looked up only after after(0) has run the main looper.
        bridge.declineGDPR()
        after(0)
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.decline_gdpr), text!!.text.toString())
        bridge.didShowAdv()
        bridge.didShowGDPR()
        assertEquals(listOf("didShowAdv", "didShowGDPR"), YandexMetrica.events)
    }

    @Test
    fun pageEventsDriveLoadingContentAndError() {
        page.webViewClient.onPageStarted(activity.web, page.lastLoadedUrl, null)
        assertEquals(listOf(activity.progress_bar), visible())
        page.webViewClient.onPageFinished(activity.web, page.lastLoadedUrl)
        assertEquals(listOf(activity.web), visible())
        // An error during a load wins over that load's finish: the finish then shows only the
        // no-internet layout, not the page.
        mainFrameError()
        page.webViewClient.onPageFinished(activity.web, page.lastLoadedUrl)
        assertEquals(listOf(activity.layout_no_internet), visible())
    }

    @Test
    fun refreshRevealsThePageAfterOneSecondUnlessAnErrorComesFirst() {
        // Refresh reloads and reveals the page a second later unless an error comes within that
        // second. The second refresh, with no error, shows the page, and each click reloads once.
        mainFrameError()
        activity.btn_refresh.performClick()
        mainFrameError()
        after(1000)
        assertEquals(listOf(activity.layout_no_internet), visible())
        activity.btn_refresh.performClick()
        after(1000)
        assertEquals(listOf(activity.web), visible())
        assertEquals(2, page.reloadInvocations)
    }

    @Test
    fun linksLoadThroughRedirectAndBackWalksTheHistory() {
        page.webViewClient.shouldOverrideUrlLoading(activity.web, "https://gdpr-landing.example/terms")
        assertEquals("https://gdpr-landing.example/terms", page.lastLoadedUrl)
        assertEquals(listOf(activity.progress_bar), visible())
        // Back steps through the page history while it can go back, and finishes the activity once
        // it cannot.
        page.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        page.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsThePickedFileOrNullToThePage() {
        val picked = mutableListOf<Array<Uri>?>()
        val file = Uri.parse("content://files/photo.jpg")
        // One picker run returns a file and one is cancelled with no data; each result, routed
        // back to the activity, reaches the page's callback as that file or as null.
        for ((result, data) in listOf(Activity.RESULT_OK to Intent().setData(file), Activity.RESULT_CANCELED to null)) {
            page.webChromeClient.onShowFileChooser(activity.web, ValueCallback { picked += it }, null)
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            shadowOf(activity).receiveResult(chooser.intent, result, data)
        }
        assertArrayEquals(arrayOf(file), picked[0])
        assertNull(picked[1])
    }
}
