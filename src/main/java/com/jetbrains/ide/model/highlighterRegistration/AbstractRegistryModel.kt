/*
 * Defines the abstract base type for highlighter registry models that travel over the rd protocol.
 * Its companion handles polymorphic reads that meet a type id with no registered marshaller. It
 * reads the object's RdId, keeps the rest of the payload as raw bytes, and wraps both in
 * AbstractRegistryModel_Unknown.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class AbstractRegistryModel : RdBindableBase() {
    companion object : IAbstractDeclaration<AbstractRegistryModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AbstractRegistryModel  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // The size given covers the object from objectStartPosition, RdId included, so only
            // what is left after the id is kept. For example, a start of 100, a size of 40 and an
            // id ending at 108 keep 32 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return AbstractRegistryModel_Unknown(unknownId, unknownBytes).withId(_id) as AbstractRegistryModel
        }
    }
}
