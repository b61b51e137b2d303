/*
 * Lists three offset sizes for child elements, DEFAULT, SMALL and NONE, with a marshaller for
 * sending them over the protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ChildOffsetSize {
    DEFAULT, 
    SMALL, 
    NONE;

    companion object {
        val marshaller: UniversalMarshaller<ChildOffsetSize> = FrameworkMarshallers.enum<ChildOffsetSize>()
    }
}
