/*
 * Enumerates three mouse button kinds, with an enum marshaller for serializing them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers

enum class MouseButtonKind {
    BUTTON1,

    BUTTON2,

    BUTTON3
    ;
    
    companion object {
        val marshaller = FrameworkMarshallers.enum<MouseButtonKind>()
    }
}
