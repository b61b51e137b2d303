/*
 * Declares an abstract, printable base for component identifiers whose companion lets the
 * framework read a subtype it does not recognise, keeping the raw bytes together with their id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ComponentId : IPrintable {
    companion object : IAbstractDeclaration<ComponentId> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ComponentId  {
            val objectStartPosition = buffer.position
            // Nothing reads between taking the position and this line, so the length equals size;
            // a size of 12 gives a 12-byte array.
            val unknownBytes = ByteArray(size + objectStartPosition - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ComponentId_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
