/*
 * Holds one SSH key identity as two raw byte arrays, a key blob and a comment, and serializes them
 * in that fixed order. Equality and hashing compare the array contents rather than the array
 * references.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SshKeyIdentity (
    val keyBlob: ByteArray,
    val comment: ByteArray
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SshKeyIdentity> {
        override val _type: KClass<SshKeyIdentity> = SshKeyIdentity::class
        
        /**
         * Reads the fields in the same order that write emits them; if either side swapped the
         * order, the two arrays would be assigned to the wrong fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SshKeyIdentity  {
            val keyBlob = buffer.readByteArray()
            val comment = buffer.readByteArray()
            return SshKeyIdentity(keyBlob, comment)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SshKeyIdentity)  {
            buffer.writeByteArray(value.keyBlob)
            buffer.writeByteArray(value.comment)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SshKeyIdentity
        
        // contentEquals compares elements, so identities holding equal bytes in separate arrays
        // are equal, which the default reference equality of arrays would not give.
        if (!(keyBlob contentEquals other.keyBlob)) return false
        if (!(comment contentEquals other.comment)) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Combines the content hashes as 31*k + c, consistent with equals. For example, k = 2 and
        // c = 5 give (0*31 + 2)*31 + 5 = 67. Int overflow simply wraps.
        var __r = 0
        __r = __r*31 + keyBlob.contentHashCode()
        __r = __r*31 + comment.contentHashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SshKeyIdentity (")
        printer.indent {
            print("keyBlob = "); keyBlob.print(printer); println()
            print("comment = "); comment.print(printer); println()
        }
        printer.print(")")
    }
}
