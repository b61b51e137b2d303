/*
 * Holds one execution identifier as a timestamp model subtype and defines how it is marshalled,
 * compared, hashed and printed. The companion marshaller reads and writes that identifier as a
 * single long. Equality and hashing both rest on the same field, and toString goes through the
 * pretty printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ExecutionEnvironmentTimestampModel (
    val executionId: Long
) : ActionTimestampModel()  {
    companion object : IMarshaller<ExecutionEnvironmentTimestampModel> {
        override val _type: KClass<ExecutionEnvironmentTimestampModel> = ExecutionEnvironmentTimestampModel::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExecutionEnvironmentTimestampModel  {
            // The wire form is exactly one long, so any field added here must be read and written
            // at the same position on both sides.
            val executionId = buffer.readLong()
            return ExecutionEnvironmentTimestampModel(executionId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExecutionEnvironmentTimestampModel) {
            buffer.writeLong(value.executionId)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes instead of using an is-check means an instance of a subclass
        // never equals this class, even with the same executionId.
        if (other == null || other::class != this::class) return false
        
        other as ExecutionEnvironmentTimestampModel
        
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExecutionEnvironmentTimestampModel (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * singleLine keeps the text on one line even though print calls println.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
