/*
 * Abstract root for popup window context types, whose companion turns an instance of an
 * unrecognised subtype into an opaque RdPopupWindowContextBase_Unknown that holds its raw bytes.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdPopupWindowContextBase : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RdPopupWindowContextBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdPopupWindowContextBase  {
            val objectStartPosition = buffer.position
            // Nothing is read between the two position reads, so the array length works out to
            // size; for example, position 40 and size 12 give 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdPopupWindowContextBase_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
