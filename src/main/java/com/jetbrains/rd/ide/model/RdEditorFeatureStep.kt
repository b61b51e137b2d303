/*
 * Abstract editor change that also implements RdFeatureStep; its companion turns subtypes the
 * reader does not recognise into RdEditorFeatureStep_Unknown values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdEditorFeatureStep(
    editorId: TextControlId
) : RdEditorChange(editorId), RdFeatureStep {
    
    companion object : IAbstractDeclaration<RdEditorFeatureStep> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdEditorFeatureStep {
            val objectStartPosition = buffer.position
            val editorId = TextControlId.read(ctx, buffer)
            // the rest of an unknown subtype is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdEditorFeatureStep_Unknown(editorId, unknownId, unknownBytes)
        }
    }
}
