package com.landatro.webviewactivity

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the activities that host a page: opens the file picker that the page asks for.
 */
open class WebViewActivity : AppCompatActivity() {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Hands the picked file to callback, or null when the picker is cancelled.
     */
    fun uploadFilesAct(callback: ValueCallback<Array<Uri>>?) {
        filePathCallback = callback
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        startActivityForResult(intent, REQUEST_FILES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FILES) {
            val uri = data?.data
            filePathCallback?.onReceiveValue(if (resultCode == RESULT_OK && uri != null) arrayOf(uri) else null)
            filePathCallback = null
        }
    }

    private companion object {
        const val REQUEST_FILES = 1
    }
}
