/*
 * Holds a context object of a type this side does not recognise, keeping its id and raw bytes so
 * it can be written out again unchanged. Instances come from
 * RdPopupWindowContextBase.readUnknownInstance, and this marshaller writes back only the stored
 * bytes.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class RdPopupWindowContextBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPopupWindowContextBase(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdPopupWindowContextBase_Unknown> {
        override val _type: KClass<RdPopupWindowContextBase_Unknown> = RdPopupWindowContextBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupWindowContextBase_Unknown  {
            // Reading through this marshaller always throws, because the bytes are captured by
            // readUnknownInstance, which is given the unknown id and size.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupWindowContextBase_Unknown) {
            // Writes the stored bytes raw, with no length prefix and without the id.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPopupWindowContextBase_Unknown
        
        // Any two instances of this exact class compare equal whatever their id or bytes, and
        // hashCode returns 0 for all of them, which keeps the two consistent.
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPopupWindowContextBase_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        // Renders through print with a single-line printer, so the text shows only the type name
        // and brackets, not the id or bytes.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
