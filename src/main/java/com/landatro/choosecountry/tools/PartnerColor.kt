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
     * These hold resolved color ints, not resource ids. idBtn, by contrast, holds a drawable
     * resource id.
     */
    private var idItem : Int? = null
    var idBtn : Int? = null
    private var idText: Int? = null

    /**
     * Must run before setItem, which force-unwraps idItem and idText and throws if they were never
     * set. The values stay in this singleton until the next call, so later items use the last
     * partner's colors.
     */
    fun setActivityComponents(partner: Partner, et: EditText, tv: TextView, cl: ConstraintLayout, context: Context ){
        when(partner){
            Partner.PM -> {
                idBtn =  R.drawable.btn_delete_all_pm
                idItem = context.resources.getColor(R.color.pm_item)
                idText = context.resources.getColor(R.color.pm_text)
                // idItem must already be assigned here, because setColors reads it from the field
                // rather than taking it as a parameter.
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.pm_back))
            }
            Partner.BL -> {
                idBtn = R.drawable.btn_delete_all_bl
                idItem = context.resources.getColor(R.color.bl_item)
                idText = context.resources.getColor(R.color.bl_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.bl_back))
            }
            Partner.BO -> {
                idBtn = R.drawable.btn_delete_all_bo
                idItem = context.resources.getColor(R.color.bo_item)
                idText = context.resources.getColor(R.color.bo_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.bo_back))
            }
            Partner.LS -> {
                idBtn = R.drawable.btn_delete_all_ls
                idItem = context.resources.getColor(R.color.ls_item)
                idText = context.resources.getColor(R.color.ls_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.ls_back))
            }
            Partner.W -> {
                idBtn = R.drawable.btn_delete_all_w
                idItem = context.resources.getColor(R.color.w_item)
                idText = context.resources.getColor(R.color.w_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.w_back))
            }
            Partner.PU -> {
                idBtn = R.drawable.btn_delete_all_pu
                idItem = context.resources.getColor(R.color.pu_item)
                idText = context.resources.getColor(R.color.pu_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.pu_back))
            }
            Partner.O -> {
                idBtn = R.drawable.btn_delete_all_o
                idItem = context.resources.getColor(R.color.o_item)
                idText = context.resources.getColor(R.color.o_text)
                setColors(et, tv, cl, idText!!, context.resources.getColor(R.color.o_back))
            }
        }
    }

    private fun setColors(et: EditText, tv: TextView, cl: ConstraintLayout, idText: Int, idBack: Int) {
        et.backgroundTintList = ColorStateList.valueOf(idItem!!)
        tv.setTextColor(idText)
        cl.setBackgroundColor(idBack)
    }

    /**
     * Throws NullPointerException unless setActivityComponents has run first.
     */
    fun setItem(mb: MaterialButton) {
        mb.setBackgroundColor(idItem!!)
        mb.setTextColor(idText!!)
    }
}
