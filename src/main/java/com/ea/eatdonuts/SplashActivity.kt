package com.ea.eatdonuts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.sdk.checkertraffick.AppPipe
import com.sdk.checkertraffick.model.SourceResponse
import com.unity3d.player.UnityPlayerActivity
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    val idfa: MutableLiveData<String> = MutableLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        GlobalScope.launch(Dispatchers.IO) {// load IDFA
            val idfa = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
            launch (Dispatchers.Main) {
                this@SplashActivity.idfa.value = idfa
            }
        }

        idfa.observe(this) {
            Log.i("TEST", "idfa.observe = $it")
            initAppPipe(it)
        }
    }

    private fun initAppPipe(idfa: String) {
        AppPipe.Builder(this, this@SplashActivity)
            .keyAppCheck(idfa) {
                Log.i("TEST", "keyAppCheck:" + it?.utm_source)
            }
            .offlinePFICheck {
                Log.i("TEST", "offlinePFICheck:" + it?.utm_source)
            }.build()
            .observe(this) { source ->
                Log.i("TEST", "observe:" + source)

                if (source.utm_source == "organic") {
                    sendYAMetric(source)
                    check()
                } else {
                    startGame()
                }
            }
    }

    private fun check() {
        val prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val isGdprEnabled: Boolean = prefs.getBoolean(SHARED_PREFERENCES_GDPR_KEY, false)
        if (isGdprEnabled) {
            startGame()
        } else {
            startWeb()
        }
    }

    private fun sendYAMetric(source: SourceResponse) {
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_api_key)).build()
        YandexMetrica.activate(this, config)

        val builder = UserProfile.newBuilder()
        builder.apply(Attribute.customString("utm_source").withValue(source.utm_source))
        source.utm_term?.let {
            builder.apply(Attribute.customString("utm_term").withValue(it))
        }
        source.utm_medium?.let {
            builder.apply(Attribute.customString("utm_medium").withValue(it))
        }
        source.utm_campaign?.let {
            builder.apply(Attribute.customString("utm_campaign").withValue(it))
        }
        YandexMetrica.reportUserProfile(builder.build())
    }

    private fun startWeb() {
        Log.i("SplashActivity", "start web")
        startActivity(getWebActivityIntent())
        finish()
    }

    private fun getWebActivityIntent(): Intent {
        return Intent(
            this,
            MainAdvActivity::class.java
        )
    }

    private fun startGame() {
        Log.i("SplashActivity", "start game")
        startActivity(getGameActivityIntent())
        finish()
    }

    private fun getGameActivityIntent(): Intent {
        return Intent(this, UnityPlayerActivity::class.java)
    }
}
