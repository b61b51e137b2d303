/*
 * Defines the Finished test event, which carries a root name plus the executionId it passes to
 * TestsModel. A marshaller serializes both fields, and equals, hashCode and print all work on
 * those same two values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class Finished (
    val rootName: String,
    executionId: Long
) : TestsModel(executionId) {
    //companion
    
    companion object : IMarshaller<Finished> {
        override val _type: KClass<Finished> = Finished::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Finished  {
            // The read order must mirror write, with executionId first and rootName second, even
            // though the constructor takes them in the opposite order.
            val executionId = buffer.readLong()
            val rootName = buffer.readString()
            return Finished(rootName, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Finished)  {
            buffer.writeLong(value.executionId)
            buffer.writeString(value.rootName)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps instances of other TestsModel subtypes from ever being
        // equal to a Finished.
        if (other == null || other::class != this::class) return false
        
        other as Finished
        
        if (rootName != other.rootName) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds over the fields with 31. For example, a rootName hash of h and an executionId of 5
        // give h*31 + 5, since a Long of 5 hashes to 5.
        __r = __r*31 + rootName.hashCode()
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Finished (")
        printer.indent {
            print("rootName = "); rootName.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
