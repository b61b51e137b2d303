/*
 * Abstract base for all action description items, whose companion rebuilds entries of unrecognised
 * types as raw byte holders.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ActionDescriptionBaseModel : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<ActionDescriptionBaseModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ActionDescriptionBaseModel  {
            val objectStartPosition = buffer.position
            // No bytes are read between taking the position and this line, so the array length
            // equals size. For example, size 12 gives a 12-byte array holding the whole unknown
            // payload.
            val unknownBytes = ByteArray(size + objectStartPosition - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ActionDescriptionBaseModel_Unknown(unknownId, unknownBytes)
        }
    }
}
