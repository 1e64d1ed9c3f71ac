/*
 * Events raised by the consent page and handled by the hosting activity.
 */
package com.ea.eatdonuts

interface IGdprsJSCallback {
    fun acceptGDPR()
    fun declineGDPR()
    fun didShowAdv()
    fun didShowGDPR()
}
