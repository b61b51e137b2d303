/*
 * Callback that clears the held reference by setting it to null when invoked.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.util.Ref

internal class BackendAsyncActionHostClearReference(private val reference: Ref<*>) : Function0<Unit> {
    override operator fun invoke() {
        this.reference.set(null)
    }
}
