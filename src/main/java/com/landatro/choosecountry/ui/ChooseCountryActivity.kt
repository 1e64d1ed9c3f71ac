/*
 * Shows a searchable country list read from a bundled JSON resource, then sends the user on
 * according to the country they pick. The parsed list fills countries, and a copy fills
 * currentCountries, which the adapter shows. Each text change refilters currentCountries in place,
 * then updates the adapter. When the adapter reports a native name, its alpha-2 code is checked
 * against the builder's country list, a flag is saved in the "local" preferences, and the
 * builder's web or app intent is started. On later launches checkSP reads those flags and forwards
 * at once, while a handler rotates the title text until onDestroy.
 */
package com.landatro.choosecountry.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landatro.choosecountry.ChooseCountryBuilder
import com.landatro.choosecountry.R
import com.landatro.choosecountry.model.Country
import com.landatro.choosecountry.tools.PartnerColor
import kotlinx.android.synthetic.main.activity_choose_country.*

class ChooseCountryActivity : AppCompatActivity(), Adapter.Callback {
    private val countries = ArrayList<Country>()
    // The Adapter is built with this same list, and afterwards the list is only cleared and
    // refilled, never reassigned.
    private val currentCountries = ArrayList<Country>()
    private var targetCountries = ArrayList<String>()
    private val texts = ArrayList<String>()
    private var textIndex = 0
    private val handler by lazy { Handler() }

    init {
        // Runs at construction, so it copies ChooseCountryBuilder.countries as it is when the
        // activity is created.
        targetCountries.addAll(ChooseCountryBuilder.countries)
    }

    private val adapter by lazy { Adapter(currentCountries) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set. Even when startAct calls finish here, the rest of
        // onCreate still inflates and binds the screen.
        checkSP()
        setContentView(R.layout.activity_choose_country)

        getFromJSON()
        setTextsAndTargetCountries()
        ChooseCountryBuilder.partner?.run {
            PartnerColor.setActivityComponents(
                partner = this,
                et = et,
                tv = tv,
                cl = cl,
                context = this@ChooseCountryActivity
            )
        }
        bind()
    }

    private fun bind() {
        rv.adapter = adapter
        adapter.registerCallback(this)

        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // An empty key matches every country, because startsWith("") is true, so clearing
                // the field brings back the full list.
                searchCountries(key = editable.toString())
                adapter.update()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et.setOnEditorActionListener { _, _, _ -> false }
        setupClearButtonWithAction(et)

        // Cycles the title through the localized prompts every 3 seconds
        val updText = object : Runnable {
            override fun run() {
                // With six texts, index 6 wraps to 0, so the titles cycle as 0 to 5, then 0 again.
                if (textIndex >= texts.size) textIndex = 0
                tv.text = texts[textIndex]
                textIndex++
                handler.postDelayed(this, 3000)
            }
        }
        handler.postDelayed(updText, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterCallback()
        // Passing a null token removes every pending post, including the title runnable, which
        // would otherwise keep reposting itself.
        handler.removeCallbacksAndMessages(null)
    }

    private fun searchCountries(key: String) {
        currentCountries.clear()
        countries.forEach {
            if (
                it.name.startsWith(prefix = key, ignoreCase = true) ||
                it.nativeName.startsWith(prefix = key, ignoreCase = true) ||
                searchAltSpelling(arr = it.altSpellings, key = key)
            ) currentCountries.add(it)
        }
    }

    private fun searchAltSpelling(arr: ArrayList<String>?, key: String): Boolean {
        // The return inside forEach exits the whole function with true. If the loop ends, or arr
        // is null, then run on the Unit or null result gives false.
        return arr?.forEach {
            if (it.startsWith(prefix = key, ignoreCase = true)) {
                return true
            }
        }.run { false }
    }

    private fun getFromJSON() {
        val inputStream = resources.openRawResource(R.raw.country)
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Country>, which Gson
        // needs to build Country elements.
        val typeToken = object : TypeToken<ArrayList<Country>>() {}.type

        countries.addAll(Gson().fromJson(String(bytes, Charsets.UTF_8), typeToken))
        currentCountries.addAll(countries)
    }

    private fun setTextsAndTargetCountries() {
        texts.add(resources.getString(R.string.choose_your_countryUK))
        texts.add(resources.getString(R.string.choose_your_countryBE))
        texts.add(resources.getString(R.string.choose_your_countryEN))
        texts.add(resources.getString(R.string.choose_your_countryDE))
        texts.add(resources.getString(R.string.choose_your_countryFR))
        texts.add(resources.getString(R.string.choose_your_countryRU))
    }

    override fun getNativeNameFromAdapter(nativeName: String) {
        // Example: if the picked entry's alpha2Code is "DE" and the target list holds "de", the
        // case-insensitive equals matches, the "target" flag is saved and the web intent starts.
        targetCountries.forEach {
            if (it.equals(getCode(nativeName), true)) {
                ChooseCountryBuilder.setMessage("didPassCheck")
                getSharedPreferences("local", Context.MODE_PRIVATE).edit {
                    putBoolean("target", true)
                }
                startAct(ChooseCountryBuilder.intentWeb)
                return
            }
        }

        ChooseCountryBuilder.setMessage("didFailCheck")
        getSharedPreferences("local", Context.MODE_PRIVATE).edit {
            putBoolean("non-target", true)
        }
        startAct(ChooseCountryBuilder.intentApp)
    }

    private fun getCode(nativeName: String): String {
        // Returns the code of the first country whose native name matches exactly.
        countries.forEach { if (nativeName == it.nativeName) return it.alpha2Code }
        return ""
    }

    private fun startAct(intent: Intent?) {
        // When the intent is null, nothing is started and the activity stays open; only the error
        // is logged.
        intent?.run {
            startActivity(intent)
            finish()
        } ?: Log.e(getString(R.string.error_tag), getString(R.string.error_intent) + getString(R.string.error_init))
    }

    private fun checkSP() {
        when {
            // "target" is checked first, so if both flags were ever set, the web intent is chosen.
            getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean("target", false) -> {
                startAct(ChooseCountryBuilder.intentWeb)
                Log.d("2C", "targetUser")
            }
            getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean("non-target", false) -> {
                startAct(ChooseCountryBuilder.intentApp)
                Log.d("2C", "non-targetUser")
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupClearButtonWithAction(editText: EditText) {

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A resource id of 0 removes the drawable, so the clear icon shows only while the
                // field has text.
                val clearIcon = if (s.isNullOrEmpty()) 0 else android.R.drawable.ic_menu_close_clear_cancel
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // A tap on the trailing drawable clears the field
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP &&
                event.x >= editText.width - editText.compoundPaddingRight
            ) {
                editText.setText("")
                // Returning true consumes the event, so the tap does not also move the cursor.
                true
            } else {
                false
            }
        }
    }
}
