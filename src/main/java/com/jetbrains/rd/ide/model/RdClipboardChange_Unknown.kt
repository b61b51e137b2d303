/*
 * Stands in for a clipboard-change subtype that the receiving side does not recognise, keeping the
 * id and payload bytes it arrived with. The companion's read throws, so instances are built
 * directly and carry unknownBytes so that write can emit them back out. Equality and hashing
 * ignore both fields, so any two instances compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Decayed type for unknown protocol extensions; should not appear in the regular protocol use.
 */
class RdClipboardChange_Unknown(
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdClipboardChange(), IUnknownInstance {
    companion object : IMarshaller<RdClipboardChange_Unknown> {
        override val _type: KClass<RdClipboardChange_Unknown> = RdClipboardChange_Unknown::class
        
        /**
         * Fails on every call, so an instance of this type has to be constructed directly with its
         * id and bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : RdClipboardChange_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdClipboardChange_Unknown) {
            // Only the stored payload is written here, and unknownId is not written by this
            // method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    
    
    //hash code trait
    override fun hashCode() : Int  {
        var __r = 0
        // Every instance hashes to 0, which agrees with equals below treating all instances of
        // this class as equal.
        return __r
    }
    //equals trait
    override fun equals(other: Any?) : Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdClipboardChange_Unknown
        
        return true
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdClipboardChange_Unknown (")
        printer.print(")")
    }
    //toString
    override fun toString() : String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
