package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class DialogResult {
    /**
     * Both ends must declare these same constants for the marshaller to map them consistently.
     */
    NONE, 
    OK, 
    CANCEL, 
    CLOSE;
    
    companion object {
        val marshaller : UniversalMarshaller<DialogResult> = FrameworkMarshallers.enum()
    }
}
