package com.sdk.checkertraffick

/**
 * Placeholders: the key that the key-app attribution API expects, and the package whose presence
 * marks a PFI install for the offline check. Their real values are not known here.
 */
const val KEY_APP_API_KEY = "key-app-api-key"
const val PFI_PACKAGE_NAME = "com.pfi.placeholder"
