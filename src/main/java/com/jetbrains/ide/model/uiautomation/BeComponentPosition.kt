package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeComponentPosition {
    UNDEFINED, 
    TOP_LEFT, 
    TOP_RIGHT, 
    BOTTOM_LEFT, 
    BOTTOM_RIGHT;
    
    companion object {
        /**
         * Both peers must declare these constants identically and in the same order.
         */
        val marshaller : UniversalMarshaller<BeComponentPosition> = FrameworkMarshallers.enum()
    }
}
