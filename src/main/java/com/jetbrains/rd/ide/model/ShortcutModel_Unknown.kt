/*
 * Keeps the id and raw payload of a shortcut subtype that this side cannot decode, so the payload
 * can be written out again unchanged. Instances come from ShortcutModel.readUnknownInstance, and
 * this marshaller only writes them.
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

class ShortcutModel_Unknown (
    override val unknownId: RdId, 
    val unknownBytes: ByteArray
) : ShortcutModel(), IUnknownInstance
{
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ShortcutModel_Unknown
        
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        // Prints only the type name; neither the id nor the bytes appear.
        printer.println("ShortcutModel_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    //companion
    
    companion object : IMarshaller<ShortcutModel_Unknown> {
        override val _type: KClass<ShortcutModel_Unknown> = ShortcutModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ShortcutModel_Unknown  {
            // Reading through this marshaller always throws; instances are built by
            // ShortcutModel.readUnknownInstance, which receives the payload size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ShortcutModel_Unknown)  {
            // Writes only the captured bytes, with no length or id of its own, reproducing exactly
            // what readUnknownInstance consumed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}
