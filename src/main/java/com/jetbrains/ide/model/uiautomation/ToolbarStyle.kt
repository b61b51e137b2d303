/*
 * Lists the two toolbar styles, DEFAULT and FOCUSABLE, with an rd enum marshaller for sending
 * them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ToolbarStyle {
    DEFAULT, 
    FOCUSABLE; 
    companion object {
        val marshaller : UniversalMarshaller<ToolbarStyle> = FrameworkMarshallers.enum()
    }
}
