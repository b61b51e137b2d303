/*
 * Signals that the suite tree for one execution has ended, holding a name plus the execution id
 * passed to TestsModel. The marshaller writes executionId before name, the reverse of the
 * constructor order, and read must consume the fields in that same order. equals, hashCode and
 * print each cover both fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SuiteTreeEnded (
    val name: String,
    executionId: Long
) : TestsModel(executionId)  {
    //companion

    companion object : IMarshaller<SuiteTreeEnded> {
        override val _type: KClass<SuiteTreeEnded> = SuiteTreeEnded::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SuiteTreeEnded  {
            // executionId leads on the wire here, whereas SuiteStarted writes name first. Each
            // event therefore needs its own marshaller.
            val executionId = buffer.readLong()
            val name = buffer.readString()
            return SuiteTreeEnded(name, executionId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SuiteTreeEnded)  {
            buffer.writeLong(value.executionId)
            buffer.writeString(value.name)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An instance of a subclass never compares equal, because the runtime classes must match
        // exactly.
        if (other?.javaClass != javaClass) return false

        other as SuiteTreeEnded

        if (name != other.name) return false
        if (executionId != other.executionId) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With name hashing to h and executionId 5, the result is h*31 + 5, wrapping on Int
        // overflow.
        __r = __r*31 + name.hashCode()
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SuiteTreeEnded (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Produces print's output on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
