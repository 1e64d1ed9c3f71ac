package com.landatro.choosecountry.example

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.landatro.choosecountry.ChooseCountryBuilder
import com.landatro.choosecountry.model.Partner
import com.landatro.choosecountry.ui.ChooseCountryActivity
import kotlinx.android.synthetic.main.activity_choose_country.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An app that hands its users to the country picker: German-speaking countries are its targets. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChooseCountryBuilder
            .addIntents(Intent("example.OPEN_APP"), Intent(Intent.ACTION_VIEW, Uri.parse("https://offer.example/")))
            .addPartner(Partner.BL)
            .addCountries(listOf("DE", "AT", "CH"))
            .sendEvent { println("event sent: $it") }
            .build(this)
    }
}

/**
 * Runs HostActivity under Robolectric, types -Dsearch into the picker and picks -Dpick (or the
 * first country shown). Surefire runs it only when named (README).
 */
@RunWith(RobolectricTestRunner::class)
class CountryPickerExample {
    @Test
    fun run() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val picker = Robolectric.buildActivity(ChooseCountryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        picker.et.setText(System.getProperty("search", "ö"))
        shadowOf(Looper.getMainLooper()).idle()
        val shown = (0 until picker.rv.childCount).map { picker.rv.getChildAt(it) as MaterialButton }
        println("shown: ${shown.map { it.text }}")
        shown.first { it.text == System.getProperty("pick", it.text.toString()) }.performClick()
        println("went to: ${shadowOf(picker).nextStartedActivity}")
    }
}
