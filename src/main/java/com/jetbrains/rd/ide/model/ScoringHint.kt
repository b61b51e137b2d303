/*
 * Lists four scoring hints and exposes a framework enum marshaller so that they can cross the
 * protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.UniversalMarshaller

 enum class ScoringHint {
    FieldsParamsLocals, 
    LightItem, 
    Blessed, 
    Obsolete;
    
    companion object {
        val marshaller: UniversalMarshaller<ScoringHint> = FrameworkMarshallers.enum<ScoringHint>()
    }
}
