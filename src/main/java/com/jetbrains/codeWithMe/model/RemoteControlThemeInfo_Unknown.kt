/*
 * Holds a theme entry of an unrecognised type: the two known strings plus the unknown id and the
 * leftover bytes, so the entry can be written back unchanged. Its marshaller only writes; reading
 * goes through readUnknownInstance in the base class's companion. Equality, hashing and printing
 * look only at name and className.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RemoteControlThemeInfo_Unknown (
    name: String,
    className: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RemoteControlThemeInfo(name, className), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RemoteControlThemeInfo_Unknown> {
        override val _type: KClass<RemoteControlThemeInfo_Unknown> = RemoteControlThemeInfo_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlThemeInfo_Unknown  {
            // Reading this way is refused because building an instance needs the type id and the
            // object size, and only readUnknownInstance receives those.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlThemeInfo_Unknown)  {
            // Writes the same layout that readUnknownInstance consumed: two strings, then the raw
            // bytes with no length prefix of their own.
            buffer.writeString(value.name)
            buffer.writeString(value.className)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the exact class counts. Instances with equal strings compare equal even when their
        // unknownId or unknownBytes differ, because neither is checked.
        if (other == null || this::class != other::class) return false
        
        other as RemoteControlThemeInfo_Unknown
        
        if (name != other.name) return false
        if (className != other.className) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Combines the same two strings that equals compares, using factor 31, so equal instances
        // get equal hashes.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + className.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RemoteControlThemeInfo_Unknown (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("className = "); className.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
