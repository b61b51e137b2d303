/*
 * Abstract base for editor changes that carry an editorId; its companion rebuilds subtypes the
 * reader does not recognise as RdEditorChange_Unknown values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdEditorChange(
    val editorId: TextControlId
) : RdPatchStep() {
    
    companion object : IAbstractDeclaration<RdEditorChange> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdEditorChange {
            val objectStartPosition = buffer.position
            val editorId = TextControlId.read(ctx, buffer)
            // the rest of an unknown subtype is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdEditorChange_Unknown(editorId, unknownId, unknownBytes)
        }
    }
}
