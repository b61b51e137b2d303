/*
 * Abstract base for debugger action models. Its companion turns a payload with an unrecognized
 * type id into a DebuggerActionModelBase_Unknown holding the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class DebuggerActionModelBase : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<DebuggerActionModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DebuggerActionModelBase  {
            val objectStartPosition = buffer.position
            // position has not moved since objectStartPosition was taken, so the length equals
            // size; for a size of 12, exactly 12 bytes are read.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return DebuggerActionModelBase_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
