/*
 * Callback that SignatureActivity implements and hands to SignatureView, which may call
 * handleSignatureStart.
 */
package com.bridetro.convoy.android.phone.scenes.signature

interface SignatureViewInterface {
    fun handleSignatureStart()
}
