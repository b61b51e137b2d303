package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class DialogLayoutPersistenceMode {
    SIZE_AND_POSITION;
    
    companion object {
        /**
         * Both ends must declare the same constants for values to marshal consistently.
         */
        val marshaller : UniversalMarshaller<DialogLayoutPersistenceMode> = FrameworkMarshallers.enum()
    }
}
