package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeAlignment {
    Left;
    
    companion object {
        /**
         * The enum marshaller needs both sides to list the constants in the same order.
         */
        val marshaller : UniversalMarshaller<BeAlignment> = FrameworkMarshallers.enum()
    }
}
