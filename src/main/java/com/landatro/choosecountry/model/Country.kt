package com.landatro.choosecountry.model

/**
 * One entry of R.raw.country.
 */
data class Country(
    val name: String,
    val nativeName: String,
    val altSpellings: ArrayList<String>?,
    val alpha2Code: String
)
