package com.example.sellerandroid

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks to turn GPS on; its button hands over to the DialogCallBack, then the dialog closes.
 */
class AccessGPSDialog : DialogFragment() {
    private var callBack: DialogCallBack? = null

    fun setOnClickListener(callBack: DialogCallBack) {
        this.callBack = callBack
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.gps_off)
            .setPositiveButton(R.string.go_to_setting) { _, _ -> callBack?.onGoToSettingClick() }
            .create()
}
