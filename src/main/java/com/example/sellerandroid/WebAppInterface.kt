package com.example.sellerandroid

/**
 * What the page calls on the JavaScript bridge beside ActivityWebView's own annotated methods.
 */
interface WebAppInterface {
    fun onGetLocation(): String
}
