package com.example.sellerandroid

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells the user what the app does with their location, device id and SMS code.
 */
class PrivacyUsersDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.privacy_users)
            .setPositiveButton(R.string.ok, null)
            .create()
}
