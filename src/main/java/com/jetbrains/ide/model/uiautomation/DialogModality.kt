package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class DialogModality {
    /**
     * MODAL is the only constant, so it is the single value this type can hold.
     */
    MODAL;
    
    companion object {
        val marshaller : UniversalMarshaller<DialogModality> = FrameworkMarshallers.enum()
    }
}
