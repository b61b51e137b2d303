/*
 * Declares the shared base for task execution events, which holds the event id, optional parent id
 * and operation descriptor. It also supplies a fallback reader for instances whose type id is not
 * recognized.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class ExternalSystemTaskExecutionEventModel (
    val eventId: String,
    val parentEventId: String?,
    val description: OperationDescriptorModel
) : IPrintable {
    //companion

    companion object : IAbstractDeclaration<ExternalSystemTaskExecutionEventModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ExternalSystemTaskExecutionEventModel  {
            val objectStartPosition = buffer.position
            val eventId_ = buffer.readString()
            val parentEventId_ = if (buffer.readBoolean()) buffer.readString() else null
            val description_ = OperationDescriptorModel.read(ctx, buffer)
            // Bytes left in the object's given size after the known fields are kept raw. For
            // example, a start of 100, a size of 40 and a position of 130 after parsing leave 10
            // bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ExternalSystemTaskExecutionEventModel_Unknown(eventId_, parentEventId_, description_, unknownId, unknownBytes)
        }


    }
}
