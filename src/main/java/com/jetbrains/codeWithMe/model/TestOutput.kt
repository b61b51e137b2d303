/*
 * Holds one piece of test output text, flagged by stdOut, for a node identified by the inherited
 * name, id and executionId, and defines its rd wire form. The companion marshaller writes the
 * inherited fields first and text and stdOut after. read must consume them in exactly that order,
 * so a change to one side needs the same change to the other. equals, hashCode and print cover all
 * five values, and toString renders print on one line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestOutput (
    val text: String,
    val stdOut: Boolean,
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent (
    name,
    id,
    executionId
) {
    
    companion object : IMarshaller<TestOutput> {
        override val _type: KClass<TestOutput> = TestOutput::class
        
        /**
         * A nullable id arrives as a presence boolean followed by the string only when true,
         * matching what writeNullable emits in write. The arguments are then reordered because the
         * constructor takes text and stdOut before the inherited fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestOutput {
            val name = buffer.readString()
            val id = if (buffer.readBoolean()) buffer.readString() else null
            val executionId = buffer.readLong()
            val text = buffer.readString()
            val stdOut = buffer.readBool()
            return TestOutput(text, stdOut, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestOutput)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeString(value.text)
            buffer.writeBool(value.stdOut)
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class match rather than an is check, so a subclass instance never
        // equals a TestOutput even with identical fields.
        if (other == null || other::class != this::class) return false
        
        other as TestOutput
        
        if (text != other.text) return false
        if (stdOut != other.stdOut) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + stdOut.hashCode()
        __r = __r*31 + name.hashCode()
        // A null id adds 0, like an id whose hash is 0; equals still tells those two apart.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestOutput (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("stdOut = "); stdOut.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().apply { print(this) }.toString()
}
