package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Unknown instance of abstract declaration [Navigation].
 * 
 * This class allows making safe polymorphic deserialization for abstract declaration [Navigation] 
 * (i.e. [Navigation] is used inside other declarations).
 * 
 * This unknown class is intended for reading objects with version mismatch or unregistered concrete [Navigation] inheritors.
 */
class Navigation_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) :

     Navigation(

    ),
        
    IUnknownInstance
{
    // Equality ignores unknownId and unknownBytes, so any two instances of this class compare
    // equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != this.javaClass) return false 
        other as Navigation_Unknown
        return true
    }
    
    // Always zero, which keeps it consistent with equals treating all instances as equal.
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("Navigation_Unknown (")
        printer.print(")")
    }
    
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
    companion object : IMarshaller<Navigation_Unknown> {
        override val _type: KClass<Navigation_Unknown> = Navigation_Unknown::class
        
        /**
         * Instances come only from the abstract declaration's readUnknownInstance, which knows the
         * payload size; a plain read has no length to go by.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Navigation_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Writes the captured bytes back unchanged with no length prefix, so the payload
         * round-trips exactly as it was read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Navigation_Unknown)  {
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
}
