/*
 * Abstract base for configurable info values, whose companion turns a subtype this side cannot
 * resolve into an object holding that subtype's id and bytes.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ConfigurableInfoBase  : IPrintable {

    companion object : IAbstractDeclaration<ConfigurableInfoBase> {

        // Keeps the raw bytes of a subtype this side doesn't know
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ConfigurableInfoBase  {
            val objectStartPosition = buffer.position
            // Nothing is read between the two position reads, so this length equals size, the
            // whole body of the unknown object.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ConfigurableInfoBase_Unknown(unknownId, unknownBytes)
        }
    }
}
