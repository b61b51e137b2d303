/*
 * Carries a key blob, a payload and flag bits for a signing request over an rd protocol
 * connection. Its companion marshaller reads and writes the three fields in one fixed order.
 * Equality and hashing compare array contents, and print lists the fields on indented lines.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SignRequestArg (
    val keyBlob: ByteArray,
    val data: ByteArray,
    val flags: UInt
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SignRequestArg> {
        override val _type: KClass<SignRequestArg> = SignRequestArg::class
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SignRequestArg  {
            // Fields must be read in the same order write emits them: keyBlob, then data, then
            // flags.
            val keyBlob = buffer.readByteArray()
            val data = buffer.readByteArray()
            val flags = buffer.readUInt()
            return SignRequestArg(keyBlob, data, flags)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SignRequestArg)  {
            buffer.writeByteArray(value.keyBlob)
            buffer.writeByteArray(value.data)
            buffer.writeUInt(value.flags)
        }
        
        
    }
    //equals
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SignRequestArg
        
        // contentEquals is needed because == on ByteArray compares references, so two decoded
        // copies with the same bytes would otherwise be unequal.
        if (!(keyBlob contentEquals other.keyBlob)) return false
        if (!(data contentEquals other.data)) return false
        if (flags != other.flags) return false
        
        return true
    }
    //hash code
    override fun hashCode(): Int  {
        var __r = 0
        // With content hashes 1 and 2 and a flags hash of 3, the result is ((1*31)+2)*31+3 = 1026;
        // equal arrays give equal hashes, which matches equals.
        __r = __r*31 + keyBlob.contentHashCode()
        __r = __r*31 + data.contentHashCode()
        __r = __r*31 + flags.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("SignRequestArg (")
        printer.indent {
            print("keyBlob = "); keyBlob.print(printer); println()
            print("data = "); data.print(printer); println()
            print("flags = "); flags.print(printer); println()
        }
        printer.print(")")
    }
}
