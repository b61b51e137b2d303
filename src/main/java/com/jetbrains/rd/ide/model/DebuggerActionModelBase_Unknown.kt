/*
 * Holds a payload of an unrecognized type as its id and raw bytes, so it can be sent back
 * unchanged. The marshaller's write emits only those bytes. Read is not supported, because
 * instances are built by DebuggerActionModelBase.readUnknownInstance.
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
 * Allows to keep the received data as-is and transmit it back to the peer.
 */
class DebuggerActionModelBase_Unknown(unknownId: RdId, unknownBytes: ByteArray) : DebuggerActionModelBase(), IUnknownInstance {
    override val unknownId : RdId = unknownId
    
    val unknownBytes : ByteArray = unknownBytes
    
    
    /**
     * Two instances are equal whenever their runtime class matches; unknownId and unknownBytes are
     * not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as DebuggerActionModelBase_Unknown
        return true
    }
    
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DebuggerActionModelBase_Unknown (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    //companion
    
    companion object : IMarshaller<DebuggerActionModelBase_Unknown> {
        override val _type: KClass<DebuggerActionModelBase_Unknown> = DebuggerActionModelBase_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerActionModelBase_Unknown  {
            // Always throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerActionModelBase_Unknown)  {
            // Writes the stored bytes raw, with no id or length written by this method.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}
