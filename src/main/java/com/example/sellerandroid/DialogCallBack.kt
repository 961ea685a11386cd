/*
 * Lets AccessGPSDialog's positive button pass its click to whatever listener was registered.
 */
package com.example.sellerandroid

interface DialogCallBack {
    fun onGoToSettingClick()
}
