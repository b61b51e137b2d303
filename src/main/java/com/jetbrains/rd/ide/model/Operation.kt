/*
 * Base for operations stamped with an Int timestamp; for ids the reader does not recognize, the
 * companion reads the timestamp and keeps the rest of the object as raw bytes in
 * Operation_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class Operation(val timestamp: Int) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<Operation> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): Operation  {
            val objectStartPosition = (buffer.position)
            val timestamp = buffer.readInt()
            // size counts from the object start, so the remainder is start + size - current
            // position; start 100 and size 20, after the 4-byte timestamp at 104, leaves 16 bytes.
            val unknownBytes = ByteArray((objectStartPosition + size - (buffer.position)))
            buffer.readByteArrayRaw(unknownBytes)
            return Operation_Unknown(timestamp, unknownId, unknownBytes)
        }
        
        
    }
}
