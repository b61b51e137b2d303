/*
 * The abstract base for style modifiers. Its companion turns a modifier whose type id is not
 * recognized into a BeStyleModifier_Unknown holding the raw bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class BeStyleModifier : RdBindableBase()  {
    //companion
    
    companion object : IAbstractDeclaration<BeStyleModifier> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeStyleModifier  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // size counts from the object's start, so the bytes left after the id are start plus
            // size minus position. For example, with start 100, size 24 and position 108 after the
            // id, the array holds 16 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return BeStyleModifier_Unknown(unknownId, unknownBytes).withId(_id) as BeStyleModifier
        }
    }
}
