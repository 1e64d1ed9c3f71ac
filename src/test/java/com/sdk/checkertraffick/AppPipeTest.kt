/*
 * Tests AppPipe against a local AttributionServer that knows one campaign install. publish points
 * APIBase at a chosen URL, builds a pipe with the given checks, observes it with an owner kept
 * resumed, and waits until something is published. Each check's callback appends to answers, which
 * shows what every check got, with null for a failed online check.
 */
package com.sdk.checkertraffick

import android.content.pm.PackageInfo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import attributionserver.AttributionServer
import com.ea.eatdonuts.idleUntil
import com.sdk.checkertraffick.model.SourceResponse
import com.sdk.checkertraffick.network.APIBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPipeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val owner = object : LifecycleOwner {
        // The registry is resumed at creation, so the owner counts as active from the first
        // observe.
        val registry = LifecycleRegistry(this).apply { handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
        override fun getLifecycle() = registry
    }
    private val campaign = SourceResponse("facebook", utm_campaign = "winter")
    private val server = AttributionServer(mapOf("campaign-id" to campaign), KEY_APP_API_KEY)
    private val answers = mutableListOf<SourceResponse?>()

    @After
    fun tearDown() = server.close()

    /** Builds a pipe against the server at url and returns what it publishes. */
    private fun publish(url: String = server.url, queries: AppPipe.Builder.() -> AppPipe.Builder): SourceResponse {
        APIBase.baseUrl = url
        var published: SourceResponse? = null
        AppPipe.Builder(context, owner).queries().build().observe(owner) { published = it }
        idleUntil { published != null }
        return published!!
    }

    /**
     * Starts a server only to take a free port, then stops it, so requests to that URL are
     * refused.
     */
    private fun closedPortUrl() = AttributionServer(emptyMap(), KEY_APP_API_KEY).run { close(); url }

    @Test
    fun keyAppAnswerIsPublishedAndHandedToTheCallback() {
        assertEquals(campaign, publish { keyAppCheck("campaign-id") { answers += it } })
        assertEquals(listOf(campaign), answers)
    }

    @Test
    fun onlinePfiCheckAsksThePfiApi() {
        assertEquals(campaign, publish { onlinePFICheck("campaign-id") { answers += it } })
        assertEquals(listOf(campaign), answers)
    }

    @Test
    fun httpErrorFallsBackToPfiWhenThePfiPackageIsInstalled() {
        // The key API answers 403 to the wrong key, so the key check passes null to its callback.
        // The offline check then finds the PFI package and answers pfi, which is what gets
        // published.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = PFI_PACKAGE_NAME })
        val wrongKey = AttributionServer(mapOf("campaign-id" to campaign), "another key")
        val published = publish(wrongKey.url) {
            keyAppCheck("campaign-id") { answers += it }.offlinePFICheck { answers += it }
        }
        wrongKey.close()
        assertEquals(SourceResponse.pfi(), published)
        assertEquals(listOf(null, SourceResponse.pfi()), answers)
    }

    @Test
    fun refusedConnectionFallsBackToOrganicWithoutThePfiPackage() {
        // A refused connection also gives the online check's callback null; without the PFI
        // package the offline check answers organic.
        val published = publish(closedPortUrl()) {
            onlinePFICheck("campaign-id") { answers += it }.offlinePFICheck { answers += it }
        }
        assertEquals(SourceResponse.organic(), published)
        assertEquals(listOf(null, SourceResponse.organic()), answers)
    }

    @Test
    fun laterLaunchPublishesTheSavedAnswerWithNoRequest() {
        // The first launch saves organic; the second, with the working server, publishes it again,
        // and the server's zero request count shows that no request was sent.
        publish(closedPortUrl()) { keyAppCheck("campaign-id").offlinePFICheck() }
        assertEquals(SourceResponse.organic(), publish { keyAppCheck("campaign-id") })
        assertEquals(0, server.requests.get())
    }
}
