/*
 * Declares the abstract base for content values. Its companion rebuilds instances of subtypes this
 * side does not recognize, storing them as opaque byte holders.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class ConfigurableComponentContent : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<ConfigurableComponentContent> {
        // Keeps the raw bytes of an instance whose concrete type is not known here
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ConfigurableComponentContent  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // size is measured from the object start, so subtracting what the id consumed leaves
            // the rest of the payload; for example, start 100, size 20 and position 108 after the
            // id give 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ConfigurableComponentContent_Unknown(unknownId, unknownBytes).withId(_id)
        }
    }
}
