/*
 * Enumerates two method separator placements, top and bottom, with an enum marshaller for
 * serialization.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class MethodSeparatorPlacement {
    TOP,

    BOTTOM
    ;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<MethodSeparatorPlacement>()
    }
}
