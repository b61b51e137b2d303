/*
 * Describes a started test node with an optional location URL and optional parent id, on top of
 * the inherited name, id and executionId, and gives it an rd wire form. Three of the five values
 * are nullable, and each is sent as a presence boolean followed by the string only when present.
 * The companion writes the inherited fields first, then locationUrl and parentId, and read must
 * follow exactly that order. equals, hashCode and print each cover all five values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestStarted (
    val locationUrl: String?,
    val parentId: String?,
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent (
    name,
    id,
    executionId
) {
    
    companion object : IMarshaller<TestStarted> {
        override val _type: KClass<TestStarted> = TestStarted::class
        
        /**
         * For example, name "t", id null, executionId 7, locationUrl null and parentId "p" are
         * read back as "t", false, 7, false, true, then "p". Reading the two trailing nullables in
         * swapped order would assign "p" to locationUrl.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestStarted {
            val name = buffer.readString()
            val id = if (buffer.readBoolean()) buffer.readString() else null
            val executionId = buffer.readLong()
            val locationUrl = if (buffer.readBoolean()) buffer.readString() else null
            val parentId = if (buffer.readBoolean()) buffer.readString() else null
            return TestStarted(locationUrl, parentId, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestStarted)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeNullable(value.locationUrl) { buffer.writeString(it) }
            buffer.writeNullable(value.parentId) { buffer.writeString(it) }
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This requires the exact same runtime class, so a subclass instance compares unequal.
        if (other == null || other::class != this::class) return false
        
        other as TestStarted
        
        if (locationUrl != other.locationUrl) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Each nullable field adds 0 when null. The running value is multiplied by 31 before every
        // field, so reordering these lines changes the hash.
        __r = __r*31 + if (locationUrl != null) locationUrl.hashCode() else 0
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("TestStarted (")
        printer.indent {
            print("locationUrl = "); locationUrl.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().apply { print(this) }.toString()
}
