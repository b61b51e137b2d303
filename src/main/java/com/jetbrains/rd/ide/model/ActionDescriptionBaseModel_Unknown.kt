/*
 * Holds an action description item whose type id was not recognised, keeping its id and raw
 * payload bytes. These instances come from the base class's readUnknownInstance rather than from
 * this marshaller's read. Writing one back emits the stored bytes as they were read, so its
 * payload can be passed on without being interpreted.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class ActionDescriptionBaseModel_Unknown (
    override val unknownId: RdId, 
    val unknownBytes: ByteArray
) : ActionDescriptionBaseModel(), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<ActionDescriptionBaseModel_Unknown> {
        override val _type: KClass<ActionDescriptionBaseModel_Unknown> = ActionDescriptionBaseModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionDescriptionBaseModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionDescriptionBaseModel_Unknown)  {
            // The bytes are written raw with no length prefix, exactly as they were captured on
            // reading.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ActionDescriptionBaseModel_Unknown
        
        
        // No fields are compared, so any two unknown instances are equal regardless of their id or
        // bytes.
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        // A constant hash agrees with equals treating all instances as equal.
        val __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Neither the id nor the bytes are printed, so the output is the same for every instance.
        printer.println("ActionDescriptionBaseModel_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
