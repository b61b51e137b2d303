package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

/**
 * Constants cross the wire through the marshaller below, so both sides must keep the same list.
 */
enum class FilterKind {
    Console, 
    StackTrace, 
    All;
    
    companion object {
        val marshaller : UniversalMarshaller<FilterKind> = FrameworkMarshallers.enum()
    }
}
