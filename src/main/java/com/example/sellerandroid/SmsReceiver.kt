/*
 * Passes the SMS Retriever's result broadcast to one registered listener, which decides what to do
 * with the consent intent or the timeout.
 */
package com.example.sellerandroid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Takes SmsRetriever's SMS_RETRIEVED broadcast: on success hands on the consent intent, whose
 * result holds the message; on a timeout reports the failure.
 */
class SmsReceiver : BroadcastReceiver() {
    /**
     * Only one listener is held, and setting another replaces it. Broadcasts that arrive before
     * any listener is set are dropped.
     */
    private var listener: SmsReceiverListener? = null

    fun setSmsReceiverListener(listener: SmsReceiverListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with another action, with no extras, or with a status that is not a Status
        // object ends the call without any report.
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        // Status codes other than SUCCESS and TIMEOUT are ignored, so the listener hears nothing
        // for them.
        when (status.statusCode) {
            // If the consent extra is absent, the listener gets null.
            CommonStatusCodes.SUCCESS ->
                listener?.onSucsess(extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT))
            CommonStatusCodes.TIMEOUT -> listener?.onFailure()
        }
    }

    interface SmsReceiverListener {
        fun onSucsess(consentIntent: Intent?)
        fun onFailure()
    }
}
