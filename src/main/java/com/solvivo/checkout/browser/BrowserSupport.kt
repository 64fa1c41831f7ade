package com.solvivo.checkout.browser

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserSupport {
    /** The package of an installed browser that opens https links, or null when there is none. */
    fun findBrowser(context: Context): String? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        return context.packageManager.queryIntentActivities(intent, 0)
            .firstOrNull()?.activityInfo?.packageName
    }
}
