package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class BeButtonStyle {
    DEFAULT, 
    TEXT, 
    ICON, 
    ICON_TEXT, 
    HYBRID, 
    HYBRID_TEXT_ONLY, 
    NO_BORDER;
    
    companion object {
        /**
         * Both peers must declare these constants identically and in the same order.
         */
        val marshaller : UniversalMarshaller<BeButtonStyle> = FrameworkMarshallers.enum()
    }
}
