/*
 * Queues one file download with the system DownloadManager, which fetches it in the background and
 * keeps a notification that stays after it completes.
 */
package com.example.sellerandroid

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Downloads the app's new version from url into the public Downloads folder.
 */
class DownloadController(private val context: Context, private val url: String) {
    /**
     * Returns as soon as the request is queued. The saved file is named after the URL's last path
     * segment.
     */
    fun enqueueDownload() {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
