/*
 * Abstract root for selection changes that are also caret model changes. Its companion lets
 * deserialization handle a subtype id this side does not recognise by producing
 * RdSelectionChangeBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

/**
 * #### Generation info:
 *  Class: [com.jetbrains.rd.ide.model.RdSelectionChangeBase]  
 *  Namespace: [com.jetbrains.rd.ide.model]
 */
abstract class RdSelectionChangeBase(
  editorId: TextControlId
) :
  RdEditorChange(editorId), RdCaretModelChange {
    
    companion object : IAbstractDeclaration<RdSelectionChangeBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdSelectionChangeBase  {
            val objectStartPosition = buffer.position
            val editorId = TextControlId.read(ctx, buffer)
            // Keeps the rest of the object unparsed: an object starting at 100 with size 20, whose
            // editorId ends at 108, leaves 12 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdSelectionChangeBase_Unknown(editorId, unknownId, unknownBytes)
        }
    }
}
