package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeProgressColor {
    /**
     * No constants are declared, so no instance of this enum can exist.
     */
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<BeProgressColor> = FrameworkMarshallers.enum()
    }
}
