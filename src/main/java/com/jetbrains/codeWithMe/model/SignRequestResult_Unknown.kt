/*
 * Holds a result whose type id was not recognized, keeping the id and raw bytes so they can be
 * written back unchanged. SignRequestResult.readUnknownInstance builds it; its own marshaller
 * refuses to read and writes the bytes verbatim.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SignRequestResult_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SignRequestResult(), IUnknownInstance {
    //companion	
    
    companion object : IMarshaller<SignRequestResult_Unknown> {
        override val _type: KClass<SignRequestResult_Unknown> = SignRequestResult_Unknown::class
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SignRequestResult_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SignRequestResult_Unknown)  {
            // The raw write adds no length prefix, so the output is exactly the bytes captured
            // from the buffer.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SignRequestResult_Unknown
        
        // Neither id nor bytes are compared, so any two instances are equal; hashCode returning 0
        // keeps hashing consistent with that.
        return true
    }
    //hash code trivial
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("SignRequestResult_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes toString give a one-line form of print's output.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
