/*
 * Exercises the country picker under Robolectric. JUnit makes a new instance per test, so init
 * reconfigures the static ChooseCountryBuilder each time. It sets two intents told apart by their
 * action, "de" as the only target country, and a sink that records sent events. The helpers type
 * into the search field, idle the main looper so the RecyclerView lays out its rows, and read or
 * click those rows.
 */
package com.landatro.choosecountry

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.landatro.choosecountry.model.Partner
import com.landatro.choosecountry.ui.ChooseCountryActivity
import kotlinx.android.synthetic.main.activity_choose_country.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChooseCountryTest {
    private val appIntent = Intent("app")
    private val webIntent = Intent("web")
    private val events = mutableListOf<String>()

    init {
        // The code is lowercase here, yet picking Deutschland counts as a target, so codes match
        // without regard to case.
        ChooseCountryBuilder.addIntents(appIntent, webIntent).addCountries(listOf("de")).sendEvent { events += it }
    }

    private fun open() = Robolectric.buildActivity(ChooseCountryActivity::class.java).setup().get()

    private fun ChooseCountryActivity.rows(): List<MaterialButton> {
        shadowOf(Looper.getMainLooper()).idle()
        // Only attached children are read, so rows outside the laid-out area are not in the
        // result.
        return (0 until rv.childCount).map { rv.getChildAt(it) as MaterialButton }
    }

    private fun ChooseCountryActivity.pick(nativeName: String) {
        et.setText(nativeName)
        rows().single { it.text == nativeName }.performClick()
    }

    /**
     * Flattens wrapper and layer drawables down to their leaves, since the shape drawable of a
     * MaterialButton's background sits nested inside them.
     */
    private fun layers(drawable: Drawable): List<Drawable> = when (drawable) {
        is DrawableWrapper -> layers(drawable.drawable!!)
        is LayerDrawable -> (0 until drawable.numberOfLayers).flatMap { layers(drawable.getDrawable(it)) }
        else -> listOf(drawable)
    }

    private fun ChooseCountryActivity.shown(search: String) = et.setText(search).let { rows().map { it.text.toString() } }

    @Test
    fun pickerOpensOverEveryCountryAndCyclesItsTitle() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // build starts the picker from the host and finishes the host; the picker is then opened
        // with the intent the host started.
        ChooseCountryBuilder.build(host)
        assertTrue(host.isFinishing)
        val intent = shadowOf(host).nextStartedActivity
        val picker = Robolectric.buildActivity(ChooseCountryActivity::class.java, intent).setup().get()
        assertEquals(Locale.getISOCountries().size, picker.rv.adapter!!.itemCount)
        // Seven reads taken 3 s of fake time apart give the six prompts in order and then the
        // first again, so the title cycles with a 3 s step.
        val titles = (1..7).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            picker.tv.text.toString()
        }
        val prompts = listOf("UK", "BE", "EN", "DE", "FR", "RU").map {
            picker.getString(picker.resources.getIdentifier("choose_your_country$it", "string", picker.packageName))
        }
        assertEquals(prompts + prompts[0], titles)
    }

    @Test
    fun searchMatchesNameNativeNameOrAltSpellingIgnoringCase() {
        val picker = open()
        // "GERM" matches the English name, "deutsch" the native name and "hOLL" an alternative
        // spelling, each ignoring case; rows show native names.
        assertEquals(listOf("Deutschland"), picker.shown("GERM"))
        assertEquals(listOf("Deutschland"), picker.shown("deutsch"))
        assertEquals(listOf("Nederland"), picker.shown("hOLL"))
        // The clear icon empties the field, and an empty field shows every country again.
        val time = SystemClock.uptimeMillis()
        // An up event one pixel inside the right edge, where the icon is drawn, clears the field
        // with no down event sent before it.
        val x = picker.et.width - 1f
        picker.et.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1f, 0))
        assertEquals("", picker.et.text.toString())
        assertEquals(Locale.getISOCountries().size, picker.rv.adapter!!.itemCount)
    }

    /** Picks a country, then opens the picker again, which the saved flag skips. */
    private fun choose(nativeName: String, flag: String, event: String, intent: Intent) {
        val picker = open()
        picker.pick(nativeName)
        assertEquals(listOf(event), events)
        // The choice is stored in the "local" preferences under "target" or "non-target", which is
        // why the second open goes straight to the same intent and finishes.
        assertTrue(picker.getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean(flag, false))
        assertEquals(intent.action, shadowOf(picker).nextStartedActivity.action)
        assertTrue(picker.isFinishing)
        val later = open()
        assertEquals(intent.action, shadowOf(later).nextStartedActivity.action)
        assertTrue(later.isFinishing)
    }

    @Test
    fun targetCountryGoesToTheWebIntentAndIsRemembered() = choose("Deutschland", "target", "didPassCheck", webIntent)

    @Test
    fun otherCountryGoesToTheAppIntentAndIsRemembered() = choose("Nederland", "non-target", "didFailCheck", appIntent)

    @Test
    fun withNoIntentsOnlyTheErrorIsLogged() {
        for (name in listOf("intentApp", "intentWeb")) {
            // The intents sit in static fields of the builder, so reflection clears them; with
            // neither set, a pick only logs an error and the picker stays open.
            ChooseCountryBuilder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val picker = open()
        picker.pick("Nederland")
        assertFalse(picker.isFinishing)
        assertNull(shadowOf(picker).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag(picker.getString(R.string.error_tag)).any { it.type == Log.ERROR })
    }

    @Test
    fun eachPartnerColoursTheScreenTitleFieldAndRows() {
        // Each partner's colours are resources named after it in lowercase with _back, _text and
        // _item; a row's item colour is the tint of a shape drawable inside its background.
        for (partner in Partner.values()) {
            ChooseCountryBuilder.addPartner(partner)
            val picker = open()
            val color = { part: String ->
                picker.getColor(picker.resources.getIdentifier("${partner.name.lowercase()}_$part", "color", picker.packageName))
            }
            assertEquals(color("back"), (picker.cl.background as ColorDrawable).color)
            assertEquals(color("text"), picker.tv.currentTextColor)
            assertEquals(color("item"), picker.et.backgroundTintList!!.defaultColor)
            val row = picker.rows().first()
            assertEquals(color("text"), row.currentTextColor)
            assertTrue(layers(row.background).any { (it as? MaterialShapeDrawable)?.tintList?.defaultColor == color("item") })
        }
    }
}
