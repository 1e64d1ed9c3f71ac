/*
 * Holds process-wide setup for a country-picking screen in one singleton. Callers chain
 * addIntents, addPartner, addCountries and sendEvent, then call build, which starts
 * ChooseCountryActivity and finishes the calling activity. setMessage forwards strings to the
 * callback stored by sendEvent.
 */
package com.landatro.choosecountry

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.landatro.choosecountry.model.Partner
import com.landatro.choosecountry.ui.ChooseCountryActivity

object ChooseCountryBuilder {

    var intentApp: Intent? = null
        private set
    var intentWeb: Intent? = null
        private set
    var partner: Partner? = null
        private set
    private var sendEventFun:  ((String) -> Unit)? = null
    /**
     * addCountries appends rather than replaces, so a second call in the same process keeps
     * earlier entries and can add duplicates.
     */
    val countries = arrayListOf<String>()


    fun addIntents(intentApp: Intent, intentWeb: Intent): ChooseCountryBuilder {
        this.intentApp = intentApp
        this.intentWeb = intentWeb
        return this
    }

    fun addPartner(partner: Partner): ChooseCountryBuilder {
        this.partner = partner
        return this
    }

    fun addCountries(countries: List<String>): ChooseCountryBuilder {
        this.countries.addAll(countries)
        return this
    }

    fun sendEvent( function:  ((String) -> Unit)? = null): ChooseCountryBuilder {
        this.sendEventFun = function
        return this
    }

    fun build(activity: AppCompatActivity){
        val intent = Intent(activity, ChooseCountryActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Does nothing when no callback was registered, including after sendEvent() was called with
     * its null default.
     */
    fun setMessage(string: String) {
        sendEventFun?.invoke(string)
    }

}
