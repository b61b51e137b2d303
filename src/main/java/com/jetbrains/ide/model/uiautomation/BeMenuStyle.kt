package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Declares no constants, so no value of this type can exist.
 */
enum class BeMenuStyle {
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<BeMenuStyle> = FrameworkMarshallers.enum()
    }
}
