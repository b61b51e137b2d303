/*
 * Represents a start event that names a root and belongs to the execution whose executionId is
 * held by TestsModel. The companion marshaller moves it across the wire. equals, hashCode, print
 * and toString all use the same two values, so two events with the same root name and execution id
 * are interchangeable.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class Started (
    val rootName: String,
    executionId: Long
) : TestsModel(executionId) {
    //companion
    
    companion object : IMarshaller<Started> {
        override val _type: KClass<Started> = Started::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Started  {
            // The wire order is executionId then rootName, which is the reverse of the constructor
            // order. read has to follow write's order exactly, or the long and the string would be
            // read from the wrong bytes.
            val executionId = buffer.readLong()
            val rootName = buffer.readString()
            return Started(rootName, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Started)  {
            buffer.writeLong(value.executionId)
            buffer.writeString(value.rootName)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as Started
        
        if (rootName != other.rootName) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, rootName "a" (hash 97) and executionId 2 give 97*31 + 2 = 3009.
        __r = __r*31 + rootName.hashCode()
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Started (")
        printer.indent { 
            print("rootName = "); rootName.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
