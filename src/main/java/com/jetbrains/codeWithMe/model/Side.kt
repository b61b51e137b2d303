/*
 * A two-valued side marker, serialized through the framework's generic enum marshaller.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class Side {
    FIRST, 
    SECOND;
    companion object {
        val marshaller: UniversalMarshaller<Side> = FrameworkMarshallers.enum<Side>()
    }
}
