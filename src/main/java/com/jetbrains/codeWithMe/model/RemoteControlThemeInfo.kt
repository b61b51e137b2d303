/*
 * Abstract base for theme descriptions that carry a name and a class name. Its companion declares
 * the polymorphic family and rebuilds entries whose concrete type the reader does not recognise.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RemoteControlThemeInfo(
    val name: String,
    val className: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<RemoteControlThemeInfo> {
        /**
         * Reads the two known strings, then copies the rest of the object's size bytes raw into
         * unknownBytes. For example, if the object starts at 10 with size 30 and the strings end
         * at 22, then 10+30-22 = 18 bytes are kept.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RemoteControlThemeInfo  {
            val objectStartPosition = buffer.position
            val name = buffer.readString()
            val className = buffer.readString()
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RemoteControlThemeInfo_Unknown(name, className, unknownId, unknownBytes)
        }
        
        
    }
}
