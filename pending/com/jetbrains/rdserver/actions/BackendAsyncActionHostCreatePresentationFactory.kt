/*
 * Supplies a new backend presentation factory on every call; the integer argument plays no part in
 * the result.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.impl.PresentationFactory
import java.util.function.Function

internal object BackendAsyncActionHostCreatePresentationFactory : Function<Int, PresentationFactory> {
    override fun apply(it: Int): PresentationFactory = BackendAsyncActionHost.BackendPresentationFactory()
}
