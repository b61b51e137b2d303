/*
 * Keeps a tooltip payload of an unrecognized type as its id and raw bytes, so it can be passed on
 * unchanged. Instances come from TooltipModel's readUnknownInstance, and the marshaller's read
 * refuses to build one. write emits just the stored bytes, with no length or id added.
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

class TooltipModel_Unknown (
    override val unknownId: RdId, 
    val unknownBytes: ByteArray
) : TooltipModel(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<TooltipModel_Unknown> {
        override val _type: KClass<TooltipModel_Unknown> = TooltipModel_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TooltipModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TooltipModel_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Equality checks only the runtime class, so unknownId and unknownBytes never affect it.
        // This matches hashCode, which returns the constant 0.
        if (other?.javaClass != javaClass) return false
        
        other as TooltipModel_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // No fields are printed, so toString gives the same text for every instance.
        printer.println("TooltipModel_Unknown (")
        printer.print(")")
    }
    //toString
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
