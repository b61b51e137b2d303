/*
 * Classifies a reported problem, such as an exception, clashing documents or a non-undoable
 * action, with a generic fallback.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

enum class ReportKind {
    NON_UNDOABLE,
    CLASHING_DOCUMENTS,
    CANNOT_ADJUST,
    EXCEPTION,
    GENERIC;
    
    companion object {
        val marshaller: UniversalMarshaller<ReportKind> = FrameworkMarshallers.enum()
    }
}
