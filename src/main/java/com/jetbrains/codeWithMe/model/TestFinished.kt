/*
 * Carries a test-finished event: a duration plus the name, id and executionId handed to NodeEvent.
 * The companion marshaller writes the fields in one fixed order and reads them back in that same
 * order, so both ends of a stream must agree on it. equals, hashCode and print each cover all four
 * fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestFinished (
        val duration: Long,
        name: String,
        id: String?,
        executionId: Long
) : NodeEvent (name, id, executionId) {
    //companion
    
    companion object : IMarshaller<TestFinished> {
        override val _type: KClass<TestFinished> = TestFinished::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestFinished  {
            // The read order must mirror write exactly. The inherited name, the nullable id and
            // executionId come first, then duration, even though duration is the first constructor
            // parameter.
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val duration = buffer.readLong()
            return TestFinished(duration, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestFinished)  {
            buffer.writeString(value.name)
            // A nullable id is written through writeNullable so that the matching readNullable in
            // read can restore it as null.
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeLong(value.duration)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requiring the exact same class means an instance of any subclass never equals a
        // TestFinished, even when every field matches.
        if (other == null || other::class != this::class) return false
        
        other as TestFinished
        
        if (duration != other.duration) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded in declaration order with a multiplier of 31, and a null id
        // contributes 0. Reordering these steps changes every hash, but equality stays the same.
        var __r = 0
        __r = __r*31 + duration.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestFinished (")
        printer.indent {
            print("duration = "); duration.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a printer in single-line mode, so the text shows the same fields as print
     * without the indentation and line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
