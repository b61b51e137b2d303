/*
 * Defines a TestsModel subclass that carries only the executionId it inherits. The companion
 * marshaller writes that id as one Long and reads it back into a new instance. Two instances are
 * equal when they have the same exact class and the same executionId. The hash code and the
 * single-line toString are both built from that one field.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ReporterAttached (
    executionId: Long
) : TestsModel(executionId) {
    //companion
    
    companion object : IMarshaller<ReporterAttached> {
        override val _type: KClass<ReporterAttached> = ReporterAttached::class
        
        @Suppress("UNUSED_VARIABLE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ReporterAttached {
            // One Long is read because write emits nothing besides executionId.
            val executionId = buffer.readLong()
            return ReporterAttached(executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ReporterAttached)  {
            buffer.writeLong(value.executionId)
        }
        
        
    }
    //equals trait
    
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime class is compared, so another TestsModel subclass with the same
        // executionId is never equal to this one.
        if (other == null || this::class != other::class) return false
        
        other as ReporterAttached
        
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    
    override fun hashCode(): Int  {
        var __r = 0
        // With one field and a start of 0, the result is just executionId.hashCode(); for
        // executionId 5, 0*31 + 5 gives 5.
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ReporterAttached (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes the output of print, which is otherwise multi-line, come out on one
        // line for toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
