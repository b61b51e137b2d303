package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeCursor {
    /**
     * This is the only constant, so every BeCursor value is ARROW.
     */
    ARROW;
    
    companion object {
        val marshaller : UniversalMarshaller<BeCursor> = FrameworkMarshallers.enum()
    }
}
