/*
 * Runs a popup item by index for a component through RdJBPopupBase.doExecuteItem inside a
 * user-activity transaction, returning its result.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.application.TransactionGuardImpl
import com.intellij.openapi.diagnostic.getOrLogException
import java.awt.Component

internal class RdJBPopupBaseExecuteItem(
    private val popup: RdJBPopupBase,
    private val component: Component
) : (Int) -> Boolean {

    override fun invoke(item: Int): Boolean {
        val logger = RdJBPopupBase.logger
        // Any exception, including a failed cast to TransactionGuardImpl, is logged and yields
        // false.
        return runCatching {
            // Holds the result so it can leave the performUserActivity block.
            var result = false
            (TransactionGuard.getInstance() as TransactionGuardImpl).performUserActivity {
                result = popup.doExecuteItem(item, component)
            }
            result
        }.getOrLogException(logger) ?: false
    }
}
