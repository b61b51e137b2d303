package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeTreeSelection {
    /**
     * The enum declares no constants, so there is no value to marshal.
     */
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<BeTreeSelection> = FrameworkMarshallers.enum()
    }
}
