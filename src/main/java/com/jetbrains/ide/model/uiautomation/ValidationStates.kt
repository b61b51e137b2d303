/*
 * Lists three validation outcomes and exposes one rd framework marshaller that reads and writes
 * them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ValidationStates {
    validationPassed,
    validationWarning,
    validationError;
    /// Static (const) members ==========================================================================================

    companion object {
        /**
         * A companion val, so every caller shares this single marshaller instance.
         */
        val marshaller: UniversalMarshaller<ValidationStates> = FrameworkMarshallers.enum<ValidationStates>()
    }
}
