/*
 * Shared do-nothing callback, used as the default for showKeyboard's onAfter.
 */
package com.lanbelor.acropolis.mobile.extensions

internal object NoOpFunction : () -> Unit {
    fun noOp() {}

    override fun invoke() {
        noOp()
    }
}
