/*
 * Wraps the signature bytes of a sign request that succeeded, as one case of SignRequestResult.
 * The companion marshaller sends the array as a single byte-array field. Equality, hashing and
 * printing all work on the array's contents rather than on its identity.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SuccessSignRequestResult (
    val signature: ByteArray
) : SignRequestResult() {
    //companion
    
    companion object : IMarshaller<SuccessSignRequestResult> {
        override val _type: KClass<SuccessSignRequestResult> = SuccessSignRequestResult::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuccessSignRequestResult  {
            val signature = buffer.readByteArray()
            return SuccessSignRequestResult(signature)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuccessSignRequestResult)  {
            buffer.writeByteArray(value.signature)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SuccessSignRequestResult
        
        // Arrays compare by reference with ==, so contentEquals is needed for two results that
        // carry equal bytes to be equal.
        if (!(signature contentEquals other.signature)) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // contentHashCode hashes the bytes: a single byte 2 gives 31*1 + 2 = 33, and an empty
        // array gives 1. That value is then added to 0*31.
        __r = __r*31 + signature.contentHashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuccessSignRequestResult (")
        printer.indent { 
            print("signature = "); signature.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
