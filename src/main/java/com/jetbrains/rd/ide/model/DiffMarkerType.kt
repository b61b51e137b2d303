package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class DiffMarkerType {
    INSERTED, 
    DELETED, 
    MODIFIED;
    
    companion object {
        /**
         * Shared marshaller that sends these three constants over the protocol.
         */
        val marshaller : UniversalMarshaller<DiffMarkerType> = FrameworkMarshallers.enum()
    }
}
