/*
 * An immutable pair of a display name and a long event time that the rd framework can send over
 * the wire. The companion object is its marshaller: write puts the string first and then the long,
 * and read takes them back in that same order. Equality, hashing and pretty printing all cover
 * both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class OperationDescriptorModel (
    val displayName: String,
    val eventTime: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OperationDescriptorModel> {
        override val _type: KClass<OperationDescriptorModel> = OperationDescriptorModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OperationDescriptorModel  {
            // The order of reads must match the order of writes in write, or the long would be
            // read from the string's bytes.
            val displayName = buffer.readString()
            val eventTime = buffer.readLong()
            return OperationDescriptorModel(displayName, eventTime)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OperationDescriptorModel)  {
            buffer.writeString(value.displayName)
            buffer.writeLong(value.eventTime)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An object of a different runtime class is never equal, even if its fields match.
        if (other == null || other::class != this::class) return false
        
        other as OperationDescriptorModel
        
        if (displayName != other.displayName) return false
        if (eventTime != other.eventTime) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash starts at zero and folds each field in as previous*31 + hash, so the result
        // equals 31*displayName.hashCode() + eventTime.hashCode().
        __r = __r*31 + displayName.hashCode()
        __r = __r*31 + eventTime.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OperationDescriptorModel (")
        // The lambda runs with the printer as its receiver, so print and println inside it write
        // indented lines to that printer.
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
        }
        printer.print(")")
    }
}
