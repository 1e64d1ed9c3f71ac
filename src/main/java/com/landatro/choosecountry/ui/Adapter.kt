/*
 * Shows the countries it was given as MaterialButton rows labelled with their native names, and
 * reports a tapped row's native name to the Callback registered at that moment, if any. It reads
 * the same list object on every count and bind, so the owner edits that list and then calls update
 * to redraw. A tap while no callback is registered does nothing.
 */
package com.landatro.choosecountry.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.landatro.choosecountry.ChooseCountryBuilder
import com.landatro.choosecountry.R
import com.landatro.choosecountry.model.Country
import com.landatro.choosecountry.tools.PartnerColor

/**
 * Shows each country of the list it is given as a button with its native name.
 */
class Adapter(private val countries: List<Country>) : RecyclerView.Adapter<Adapter.Holder>() {

    interface Callback {
        fun getNativeNameFromAdapter(nativeName: String)
    }

    /**
     * Only one callback is held, so registering a second one replaces the first.
     */
    private var callback: Callback? = null

    fun registerCallback(callback: Callback) {
        this.callback = callback
    }

    fun unregisterCallback() {
        callback = null
    }

    /**
     * Redraws the list after its owner changed it.
     */
    fun update() = notifyDataSetChanged()

    class Holder(val button: MaterialButton) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false) as MaterialButton
    )

    override fun getItemCount() = countries.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val nativeName = countries[position].nativeName
        holder.button.text = nativeName
        if (ChooseCountryBuilder.partner != null) PartnerColor.setItem(holder.button)
        holder.button.setOnClickListener { callback?.getNativeNameFromAdapter(nativeName) }
    }
}
