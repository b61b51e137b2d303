/*
 * Abstract base for editor changes that are also transparent steps. Its companion turns an
 * unrecognized subtype into an unknown-instance object that keeps the subtype's id and raw
 * payload.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdTransparentEditorChange (
    editorId: TextControlId
) : RdEditorChange(editorId), RdTransparentStep {
    companion object : IAbstractDeclaration<RdTransparentEditorChange> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdTransparentEditorChange  {
            // This position is captured before any read so that size counts from the object's
            // first byte. For example, with a start of 100, a size of 40 and an editor id ending
            // at 112, 28 bytes are left to copy.
            val objectStartPosition: Int = buffer.position
            val editorId = TextControlId.read(ctx, buffer)
            // Keep the rest of the unknown subtype's payload as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdTransparentEditorChange_Unknown(editorId, unknownId, unknownBytes)
        }
        
        
    }
}
