/*
 * Holds an executionId, an optional selectedLocation and a requestFocus flag. It is a standalone
 * data class implementing IPrintable rather than a NodeEvent. Its companion marshaller writes the
 * three fields in a fixed order that read must consume identically. The explicit equals and
 * hashCode take the place of the data-class versions, while toString remains the one the data
 * class generates.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TestNavigation (
        val executionId: Long,
        val selectedLocation: String?,
        val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TestNavigation> {
        override val _type: KClass<TestNavigation> = TestNavigation::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestNavigation  {
            // Wire order is executionId, then the nullable selectedLocation, then a boolean.
            // Changing the order on one side alone would make the other side misread the bytes.
            val executionId = buffer.readLong()
            val selectedLocation = buffer.readNullable { buffer.readString() }
            val requestFocus = buffer.readBool()
            return TestNavigation(executionId, selectedLocation, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestNavigation)  {
            buffer.writeLong(value.executionId)
            buffer.writeNullable(value.selectedLocation) { buffer.writeString(it) }
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because the classes must match exactly, a subclass instance never equals a
        // TestNavigation.
        if (other == null || other::class != this::class) return false
        
        other as TestNavigation
        
        if (executionId != other.executionId) return false
        if (selectedLocation != other.selectedLocation) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Worked example: executionId 1, selectedLocation null, requestFocus true. The result is
        // 0*31 + 1 = 1, then 1*31 + 0 = 31, then 31*31 + 1231 (the hash of true) = 2192.
        var __r = 0
        __r = __r*31 + executionId.hashCode()
        __r = __r*31 + if (selectedLocation != null) selectedLocation.hashCode() else 0
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // print is the only PrettyPrinter rendering here. Unlike the event classes, toString does
        // not call it.
        printer.println("TestNavigation (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
            print("selectedLocation = "); selectedLocation.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
