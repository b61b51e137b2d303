package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class MessageBoxType {
    ;
    
    companion object {
        /**
         * Uses the framework enum marshaller, so both sides must list the same constants in the
         * same order.
         */
        val marshaller : UniversalMarshaller<MessageBoxType> = FrameworkMarshallers.enum()
    }
}
