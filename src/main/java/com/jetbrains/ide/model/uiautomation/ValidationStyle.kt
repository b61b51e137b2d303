/*
 * Three validation style constants, paired with one rd framework marshaller so they can be
 * serialized.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ValidationStyle {
    Text,
    Border,
    InnerBorder;
    /// Static (const) members ==========================================================================================

    companion object {
        /**
         * The type argument binds the generic enum marshaller to exactly these three constants.
         */
        val marshaller: UniversalMarshaller<ValidationStyle> = FrameworkMarshallers.enum<ValidationStyle>()
    }
}
