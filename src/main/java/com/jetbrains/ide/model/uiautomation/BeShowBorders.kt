package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeShowBorders {
    /**
     * All is the only constant, so it is the only value this type can hold.
     */
    All;
    
    companion object {
        val marshaller : UniversalMarshaller<BeShowBorders> = FrameworkMarshallers.enum()
    }
}
