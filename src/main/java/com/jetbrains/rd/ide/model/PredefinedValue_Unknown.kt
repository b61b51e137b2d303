/*
 * Keeps the raw bytes of a PredefinedValue whose type id has no local subtype, so that the value
 * can be written back out unchanged. Instances are created only by
 * PredefinedValue.readUnknownInstance, not by this marshaller's read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class PredefinedValue_Unknown (override val unknownId: RdId, val unknownBytes: ByteArray) : PredefinedValue(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<PredefinedValue_Unknown> {
        override val _type: KClass<PredefinedValue_Unknown> = PredefinedValue_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PredefinedValue_Unknown  {
            // Reading through this marshaller always fails, because the id and byte length needed
            // to build an instance are available only to readUnknownInstance.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PredefinedValue_Unknown)  {
            // The stored bytes are copied to the buffer as they are, with no id or length added
            // here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as PredefinedValue_Unknown
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PredefinedValue_Unknown (")
        printer.print(")")
    }
    /**
     * toString uses a single-line printer over print, which shows only the class name and never
     * the id or bytes.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
