/*
 * Carries the event that a test suite has started: an optional location URL and parent id, plus
 * the name, id and execution id passed to NodeEvent. The companion marshaller writes and reads
 * these five fields in one fixed wire order. equals, hashCode and print all cover the same five
 * fields, so equal values also hash and print alike.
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

class SuiteStarted (
    val locationUrl: String?,
    val parentId: String?,
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent (name, id, executionId)  {
    //companion

    companion object : IMarshaller<SuiteStarted> {
        override val _type: KClass<SuiteStarted> = SuiteStarted::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuiteStarted  {
            // Fields are read in exactly the order write emits them: name, nullable id,
            // executionId, nullable locationUrl, nullable parentId. Changing the order on one side
            // without the other makes every later field come from the wrong bytes.
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val locationUrl = buffer.readNullable { buffer.readString() }
            val parentId = buffer.readNullable { buffer.readString() }
            // The wire order differs from the constructor order, so each local value is passed to
            // its matching parameter here.
            return SuiteStarted(locationUrl, parentId, name, id, executionId)
        }

        /**
         * Each nullable field written with writeNullable must be read back with readNullable at
         * the same position.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuiteStarted)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeNullable(value.locationUrl) { buffer.writeString(it) }
            buffer.writeNullable(value.parentId) { buffer.writeString(it) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so an instance of any subclass is never equal to
        // a SuiteStarted.
        if (other?.javaClass != javaClass) return false

        other as SuiteStarted

        if (locationUrl != other.locationUrl) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies the running total by 31 and adds the next field's hash, with a null
        // field adding 0. With locationUrl, parentId and id all null, name hashing to h and
        // executionId 1, the result is h*961 + 1, wrapping on Int overflow.
        __r = __r*31 + if (locationUrl != null) locationUrl.hashCode() else 0
        __r = __r*31 + if (parentId != null) parentId.hashCode() else 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuiteStarted (")
        printer.indent {
            print("locationUrl = "); locationUrl.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Renders the same output as print, but on one line instead of the indented layout.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
