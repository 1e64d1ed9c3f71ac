/*
 * Names of the preferences file and of the GDPR acceptance flag.
 */
package com.ea.eatdonuts

val SHARED_PREFERENCES_NAME = "local"
val SHARED_PREFERENCES_GDPR_KEY = "gdpr"
