/*
 * Carries a test-ignored event: an optional comment and an optional stacktrace on top of the name,
 * id and executionId passed to NodeEvent. The companion marshaller serializes the inherited fields
 * first and the two nullable strings after them. read must consume the fields in that same
 * sequence. equals, hashCode and print all cover the five fields.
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

class TestIgnore (
        val comment: String?,
        val stacktrace: String?,
        name: String,
        id: String?,
        executionId: Long
) : NodeEvent (name, id, executionId) {
    //companion
    
    companion object : IMarshaller<TestIgnore> {
        override val _type: KClass<TestIgnore> = TestIgnore::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestIgnore  {
            // The read order is name, nullable id, executionId, then comment and stacktrace. Each
            // of the last two is nullable on its own, and the order must match write one for one.
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val comment = buffer.readNullable { buffer.readString() }
            val stacktrace = buffer.readNullable { buffer.readString() }
            // The constructor takes comment and stacktrace first, so the values are reordered here
            // from their wire order.
            return TestIgnore(comment, stacktrace, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestIgnore)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            // Each optional text gets its own writeNullable wrapper, so a missing comment has no
            // effect on how stacktrace is written or read.
            buffer.writeNullable(value.comment) { buffer.writeString(it) }
            buffer.writeNullable(value.stacktrace) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can be equal. A subclass instance with the same
        // fields returns false.
        if (other == null || other::class != this::class) return false
        
        other as TestIgnore
        
        if (comment != other.comment) return false
        if (stacktrace != other.stacktrace) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each null contributes 0. For example, take comment and stacktrace null, name "a" (hash
        // 97), id null and executionId 0. The result is 0, then 0, then 97, then 97*31 = 3007,
        // then 3007*31 + 0 = 93217.
        __r = __r*31 + if (comment != null) comment.hashCode() else 0
        __r = __r*31 + if (stacktrace != null) stacktrace.hashCode() else 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestIgnore (")
        printer.indent {
            print("comment = "); comment.print(printer); println()
            print("stacktrace = "); stacktrace.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through print on a single-line printer, so the output lists all five fields in
     * print's order.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
