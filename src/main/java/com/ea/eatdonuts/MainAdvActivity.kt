/*
 * Hosts a WebView that shows a consent landing page and reacts to the page's choices. On creation
 * it registers the bridge as "Android", builds the page URL from the locale country and network
 * operator name, and loads it. The WebViewActivity callbacks switch between a progress bar, the
 * page and a no-internet layout. Accepting consent stores a preferences flag and replaces this
 * screen with the Unity game activity.
 */
package com.ea.eatdonuts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.ValueCallback
import android.widget.Toast
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.ma.webviewlib.WebView
import com.landatro.webviewactivity.WebViewActivity
import com.neovisionaries.i18n.CountryCode
import com.unity3d.player.UnityPlayerActivity
import com.yandex.metrica.YandexMetrica
import android.net.Uri
import kotlinx.android.synthetic.main.activity_main_adv.*

class MainAdvActivity : WebViewActivity(), WebView.Callback, IGdprsJSCallback {
    var carrierName = ""
    var countryCode = ""
    var manager: TelephonyManager? = null
    val gdprsReceiver = GdprsReceiver(this)

    private val handler by lazy {
        Handler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_adv)
        // Registered before the first load so scripts on the landing page can call these methods.
        web.addJavascriptInterface(gdprsReceiver, "Android")

        manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        carrierName = manager!!.getNetworkOperatorName()
        // Country comes from the device locale: the ISO3 code is mapped to alpha-2, e.g. "RUS"
        // becomes "ru"; with no known country it stays empty.
        val iso3Country = resources.configuration.locale.isO3Country.toLowerCase()
        val country = CountryCode.getByCodeIgnoreCase(iso3Country)
        countryCode = country?.alpha2?.toLowerCase() ?: ""

        // Spaces in the operator name become underscores, e.g. "Big Net" gives mno=Big_Net; an
        // unknown country leaves language empty.
        redirect("https://gdpr-landing.example/rd2/0cR11/gdpr-s?language=${countryCode}&mno=${carrierName.replace(" ", "_")}")

        btn_refresh.setOnClickListener {
            // Pending delayed actions are dropped first, so repeated taps leave only one 1000 ms
            // timer; when it fires the page is shown whether or not the reload has finished,
            // unless showError has cancelled the timer meanwhile.
            handler.removeCallbacksAndMessages(null)
            web.reload()
            handler.postDelayed({
                layout_no_internet.visibility = View.INVISIBLE
                web.visibility = View.VISIBLE
                progress_bar.visibility = View.GONE
            }, 1000)
        }
    }

    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }


    override fun redirect(url: String) {
        web.loadUrl(url)
        loadingState()
    }

    // Set by showError and cleared by loadingState; while true, showContent leaves the error
    // layout in place.
    private var ERROR = false

    override fun showContent() {
        if (!ERROR) {
            progress_bar.visibility = View.GONE
            web.visibility = View.VISIBLE
            layout_no_internet.visibility = View.INVISIBLE
        }
    }

    override fun showError(url: String) {
        ERROR = true
        handler.removeCallbacksAndMessages(null)
        progress_bar.visibility = View.GONE
        web.visibility = View.INVISIBLE
        layout_no_internet.visibility = View.VISIBLE
    }

    override fun showLoadingState() {
        loadingState()
    }

    override fun uploadFiles(filePathCallback: ValueCallback<Array<Uri>>?) {
        uploadFilesAct(filePathCallback)
    }

    // Clears ERROR so a new load can reach the content view again.
    private fun loadingState() {
        ERROR = false
        progress_bar.visibility = View.VISIBLE
        web.visibility = View.GONE
        layout_no_internet.visibility = View.INVISIBLE
    }

    override fun acceptGDPR() {
        val sp = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(SHARED_PREFERENCES_GDPR_KEY, true)
        editor.apply()
        Toast.makeText(this, "GDPR принято", Toast.LENGTH_LONG).show()
        startGame()
    }

    // finish removes this screen, so Back from the game does not return here.
    private fun startGame() {
        startActivity(Intent(baseContext, UnityPlayerActivity::class.java))
        finish()
    }

    override fun declineGDPR() {
        Snackbar.make(web, R.string.decline_gdpr, BaseTransientBottomBar.LENGTH_LONG).show()
    }

    override fun didShowAdv() {
        YandexMetrica.reportEvent("didShowAdv")
    }

    override fun didShowGDPR() {
        YandexMetrica.reportEvent("didShowGDPR")
    }

}
