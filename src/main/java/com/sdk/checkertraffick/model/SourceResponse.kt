package com.sdk.checkertraffick.model

/**
 * Where the install came from, as the attribution server answers it. AppPipe stores it as JSON.
 */
data class SourceResponse(
    val utm_source: String,
    val utm_term: String? = null,
    val utm_medium: String? = null,
    val utm_campaign: String? = null
) {
    companion object {
        fun pfi() = SourceResponse("pfi")

        fun organic() = SourceResponse("organic")
    }
}
