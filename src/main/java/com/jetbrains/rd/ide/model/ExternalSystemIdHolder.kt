/*
 * Base for models that carry an external system task id, with a fallback reader for subtypes that
 * are not recognised.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ExternalSystemIdHolder (
    val id: ExternalSystemTaskIdModel
) : IPrintable {
    companion object : IAbstractDeclaration<ExternalSystemIdHolder> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ExternalSystemIdHolder  {
            val objectStartPosition = buffer.position
            val id = ExternalSystemTaskIdModel.read(ctx, buffer)
            // The rest of the object is kept as raw bytes. For example, an object starting at 100
            // with size 40 whose id ends at 116 keeps 24 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ExternalSystemIdHolder_Unknown(id, unknownId, unknownBytes)
        }
    }
}
