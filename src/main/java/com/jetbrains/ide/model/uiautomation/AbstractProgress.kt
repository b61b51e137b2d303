/*
 * Declares an abstract bindable progress type with no members of its own. Its companion rebuilds
 * values whose concrete subtype is not known on this side: readUnknownInstance reads the id, then
 * keeps every remaining byte of the object in an AbstractProgress_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

// No members
abstract class AbstractProgress () : RdBindableBase() {
    
    companion object : IAbstractDeclaration<AbstractProgress> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AbstractProgress  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // The remaining length is the start position plus the declared size minus what the id
            // read used. For example, a start of 100, a size of 20 and an id ending at 108 leave
            // 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            
            return AbstractProgress_Unknown(unknownId, unknownBytes).withId(_id) 
        }
        
        
    }
    
}
