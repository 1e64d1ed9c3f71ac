/*
 * Applies a partner-specific color scheme to views. setActivityComponents picks a delete-button
 * drawable id and item and text colors for the given Partner, keeps them in singleton fields and
 * colors an EditText, a TextView and a ConstraintLayout. setItem later reuses the stored colors
 * for each MaterialButton. The when has a branch for each Partner value, and each branch sets all
 * three fields.
 */
package com.landatro.choosecountry.tools

import android.content.Context
import android.content.res.ColorStateList
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.landatro.choosecountry.R
import com.landatro.choosecountry.model.Partner

object PartnerColor {

    /**
     * idBtn holds a drawable resource id.
     */
    private var itemColor : Int? = null
    /**
     * Stays null until setActivityComponents runs, so code that reads it must run after that call.
     */
    var idBtn : Int? = null
    private var textColor: Int? = null

    /**
     * Must run before setItem, which force-unwraps itemColor and textColor and throws if they were
     * never set. The values stay in this singleton until the next call, so later items use the last
     * partner's colors.
     */
    fun setActivityComponents(partner: Partner, et: EditText, tv: TextView, cl: ConstraintLayout, context: Context ){
        // Every branch follows the same order: drawable, item color, text color, then setColors
        // with that branch's back color. For example, Partner.BL loads bl_item, bl_text and
        // bl_back.
        when(partner){
            Partner.PM -> {
                idBtn =  R.drawable.btn_delete_all_pm
                itemColor = context.resources.getColor(R.color.pm_item)
                textColor = context.resources.getColor(R.color.pm_text)
                // itemColor must already be assigned here, because setColors reads it from the
                // field rather than taking it as a parameter.
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.pm_back))
            }
            Partner.BL -> {
                idBtn = R.drawable.btn_delete_all_bl
                itemColor = context.resources.getColor(R.color.bl_item)
                textColor = context.resources.getColor(R.color.bl_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.bl_back))
            }
            Partner.BO -> {
                idBtn = R.drawable.btn_delete_all_bo
                itemColor = context.resources.getColor(R.color.bo_item)
                textColor = context.resources.getColor(R.color.bo_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.bo_back))
            }
            Partner.LS -> {
                idBtn = R.drawable.btn_delete_all_ls
                itemColor = context.resources.getColor(R.color.ls_item)
                textColor = context.resources.getColor(R.color.ls_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.ls_back))
            }
            Partner.W -> {
                idBtn = R.drawable.btn_delete_all_w
                itemColor = context.resources.getColor(R.color.w_item)
                textColor = context.resources.getColor(R.color.w_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.w_back))
            }
            Partner.PU -> {
                idBtn = R.drawable.btn_delete_all_pu
                itemColor = context.resources.getColor(R.color.pu_item)
                textColor = context.resources.getColor(R.color.pu_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.pu_back))
            }
            Partner.O -> {
                idBtn = R.drawable.btn_delete_all_o
                itemColor = context.resources.getColor(R.color.o_item)
                textColor = context.resources.getColor(R.color.o_text)
                setColors(et, tv, cl, textColor!!, context.resources.getColor(R.color.o_back))
            }
        }
    }

    /**
     * The EditText gets only a background tint from itemColor, the TextView only a text color, and
     * the layout a solid background. textColor arrives as a parameter, while the item color is
     * read from the field.
     */
    private fun setColors(et: EditText, tv: TextView, cl: ConstraintLayout, textColor: Int, backColor: Int) {
        et.backgroundTintList = ColorStateList.valueOf(itemColor!!)
        tv.setTextColor(textColor)
        cl.setBackgroundColor(backColor)
    }

    /**
     * The button's fill and label color come from the most recent setActivityComponents call,
     * whichever partner that was.
     */
    fun setItem(mb: MaterialButton) {
        mb.setBackgroundColor(itemColor!!)
        mb.setTextColor(textColor!!)
    }
}
