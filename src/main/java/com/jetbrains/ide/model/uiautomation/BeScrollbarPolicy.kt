package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeScrollbarPolicy {
    /**
     * No constants are declared, so no instance of this enum can exist.
     */
    ;
    
    companion object {
        val marshaller : UniversalMarshaller<BeScrollbarPolicy> = FrameworkMarshallers.enum()
    }
}
