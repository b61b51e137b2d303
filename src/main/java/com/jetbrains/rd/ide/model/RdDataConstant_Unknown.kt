/*
 * Keeps a data constant whose subtype the reader did not recognise, as its rd id plus the raw
 * bytes of its body, so the value can be held and passed on without being understood. Its
 * marshaller never reads, because such values are produced by RdDataConstant.readUnknownInstance.
 * Its write copies the stored bytes back out unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDataConstant_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdDataConstant(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdDataConstant_Unknown> {
        override val _type: KClass<RdDataConstant_Unknown> = RdDataConstant_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDataConstant_Unknown {
            // Instances are created only from already-consumed bytes in readUnknownInstance, so
            // reading through this marshaller throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDataConstant_Unknown)  {
            // Only the body bytes are written; unknownId is not written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Any two instances of this exact class compare equal, because neither unknownId nor
        // unknownBytes is compared.
        if (other == null || other::class != this::class) return false
        
        other as RdDataConstant_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant 0 keeps hashCode consistent with equals, which treats every instance as
        // equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDataConstant_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        // Renders through print using a single-line PrettyPrinter, so the result holds only the
        // class name and brackets.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
