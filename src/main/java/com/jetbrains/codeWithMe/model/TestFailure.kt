/*
 * Describes a test failure event: a message, an optional stacktrace, an error flag and optional
 * expected and actual values, on top of the name, id and executionId passed to the NodeEvent
 * constructor. The companion marshaller puts those three inherited values on the wire first and
 * the failure fields after them, and read rebuilds the object from that same sequence. equals,
 * hashCode and print each cover all eight values, and toString renders the print output through a
 * single-line printer.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TestFailure (
    val message: String,
    val stacktrace: String?,
    val error: Boolean,
    val expected: String?,
    val actual: String?,
    name: String,
    id: String?,
    executionId: Long
) : NodeEvent(name, id, executionId) {
    //companion
    
    companion object : IMarshaller<TestFailure> {
        override val _type: KClass<TestFailure> = TestFailure::class
        
        /**
         * Wire order is name, id, executionId, message, stacktrace, error, expected, actual. This
         * differs from the constructor's parameter order, so the locals are rearranged in the call
         * below. Any change to write must be mirrored here.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TestFailure {
            val name = buffer.readString()
            val id = buffer.readNullable { buffer.readString() }
            val executionId = buffer.readLong()
            val message = buffer.readString()
            val stacktrace = buffer.readNullable { buffer.readString() }
            val error = buffer.readBool()
            val expected = buffer.readNullable { buffer.readString() }
            val actual = buffer.readNullable { buffer.readString() }
            return TestFailure(message, stacktrace, error, expected, actual, name, id, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TestFailure)  {
            buffer.writeString(value.name)
            // Every nullable field goes through writeNullable here and readNullable in read, so a
            // null id, stacktrace, expected or actual comes back as null.
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeLong(value.executionId)
            buffer.writeString(value.message)
            buffer.writeNullable(value.stacktrace) { buffer.writeString(it) }
            buffer.writeBool(value.error)
            buffer.writeNullable(value.expected) { buffer.writeString(it) }
            buffer.writeNullable(value.actual) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime class must be exactly the same, so a different NodeEvent subclass with
        // matching field values compares unequal.
        if (other == null || other::class != this::class) return false
        
        other as TestFailure
        
        if (message != other.message) return false
        if (stacktrace != other.stacktrace) return false
        if (error != other.error) return false
        if (expected != other.expected) return false
        if (actual != other.actual) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + message.hashCode()
        // Kotlin's hashCode on a nullable receiver gives 0 for null. A missing stacktrace,
        // expected, actual or id therefore adds 0 at its step before the next multiply by 31.
        __r = __r*31 + stacktrace.hashCode()
        __r = __r*31 + error.hashCode()
        __r = __r*31 + expected.hashCode()
        __r = __r*31 + actual.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + id.hashCode()
        // Inherited fields are mixed in last, so two failures that differ only in executionId
        // still get different hashes in most cases.
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TestFailure (")
        printer.indent {
            print("message = "); message.print(printer); println()
            print("stacktrace = "); stacktrace.print(printer); println()
            print("error = "); error.print(printer); println()
            print("expected = "); expected.print(printer); println()
            print("actual = "); actual.print(printer); println()
            print("name = "); name.print(printer); println()
            print("id = "); id.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Reuses print with a printer set to singleLine, so the toString text lists the same eight
     * fields in the same order as the pretty print.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
