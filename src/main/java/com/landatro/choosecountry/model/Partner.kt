/*
 * Lists the seven partner values that PartnerColor maps to a drawable and a set of colors.
 */
package com.landatro.choosecountry.model

enum class Partner {
    PM,
    BL,
    BO,
    LS,
    W,
    PU,
    O
}
