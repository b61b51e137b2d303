/*
 * Lists the highlighting kinds that a presentation part can carry, and exposes an enum marshaller
 * for them from the rd framework.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ValuePresentationPartKind {
    Default, 
    SpecialSymbol, 
    Comment, 
    String, 
    Error, 
    Numerical, 
    Keyword;
    companion object {
        val marshaller: UniversalMarshaller<ValuePresentationPartKind> = FrameworkMarshallers.enum<ValuePresentationPartKind>()
    }
}
