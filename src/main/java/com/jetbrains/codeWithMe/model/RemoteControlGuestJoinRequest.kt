/*
 * Carries a join request made of three strings, name, clientId and fingerprint, as a value that
 * crosses an rd protocol connection. The companion marshaller writes the strings in declaration
 * order, and read takes them back in that order. All three share a type, so a mismatch between the
 * two methods would raise no error and only shuffle the values. equals, hashCode and print each
 * cover all three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RemoteControlGuestJoinRequest (
    val name: String,
    val clientId: String,
    val fingerprint: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RemoteControlGuestJoinRequest> {
        override val _type: KClass<RemoteControlGuestJoinRequest> = RemoteControlGuestJoinRequest::class
        
        /**
         * The constructor receives the values by position in the order they were read, and that
         * order must equal the one write uses.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlGuestJoinRequest  {
            val name = buffer.readString()
            val clientId = buffer.readString()
            val fingerprint = buffer.readString()
            return RemoteControlGuestJoinRequest(name, clientId, fingerprint)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlGuestJoinRequest)  {
            buffer.writeString(value.name)
            buffer.writeString(value.clientId)
            buffer.writeString(value.fingerprint)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes means only an object of exactly this class can match. Null is
        // rejected before any field is read.
        if (other == null || other::class != this::class) return false
        
        other as RemoteControlGuestJoinRequest
        
        if (name != other.name) return false
        if (clientId != other.clientId) return false
        if (fingerprint != other.fingerprint) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field folds in as __r*31 + hash. With field hashes 5, 0 and 0, the result is
        // ((0*31+5)*31+0)*31+0 = 4805.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + clientId.hashCode()
        __r = __r*31 + fingerprint.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The type name is printed first with a line break, and the labelled fields follow one per
        // line inside the indent block.
        printer.println("RemoteControlGuestJoinRequest (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("clientId = "); clientId.print(printer); println()
            print("fingerprint = "); fingerprint.print(printer); println()
        }
        printer.print(")")
    }
}
