/*
 * Four constants naming when validation is triggered, with an rd framework marshaller for
 * serializing them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ValidationTrigger {
    ValueChanged,
    DialogConfirmed,
    FocusLost,
    Manual;
    /// Static (const) members ==========================================================================================

    companion object {
        /**
         * Held in the companion, so the marshaller is built once and then reused.
         */
        val marshaller: UniversalMarshaller<ValidationTrigger> = FrameworkMarshallers.enum<ValidationTrigger>()
    }
}
