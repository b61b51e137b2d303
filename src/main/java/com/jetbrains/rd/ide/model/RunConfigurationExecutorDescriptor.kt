/*
 * Holds an executor's id and display name as an immutable value, and its companion marshaller
 * converts it to and from the rd wire format. Equality, hashing and pretty printing all use these
 * two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Describes an executor that can execute a run configuration.
 *
 * @property id – executor identifier.
 * @property displayName – executor display name.
 * @see RunConfiguration
 */
data class RunConfigurationExecutorDescriptor (
        val id: String,
        val displayName: String
) : IPrintable {
    /**
     * RunConfigurationModel registers this marshaller. The read and write methods must keep the
     * same field order, id then displayName, or the peer decodes the two strings swapped.
     */
    companion object : IMarshaller<RunConfigurationExecutorDescriptor> {
        override val _type: KClass<RunConfigurationExecutorDescriptor> = RunConfigurationExecutorDescriptor::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfigurationExecutorDescriptor  {
            val id = buffer.readString()
            val displayName = buffer.readString()
            return RunConfigurationExecutorDescriptor(id, displayName)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfigurationExecutorDescriptor) {
            buffer.writeString(value.id)
            buffer.writeString(value.displayName)
        }


    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Two descriptors are equal only when both id and displayName match, which agrees with
        // hashCode below.
        if (other == null || other::class != this::class) return false

        other as RunConfigurationExecutorDescriptor

        if (id != other.id) return false
        if (displayName != other.displayName) return false

        return true
    }
    /**
     * Folds the field hashes with multiplier 31. For field hashes a and b the result is (0*31 +
     * a)*31 + b, which is a*31 + b, and Int overflow wraps silently.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + displayName.hashCode()
        return __r
    }
    /**
     * Prints the type name, then indented id and displayName lines, then a closing parenthesis
     * with no trailing newline.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("RunConfigurationExecutorDescriptor (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
        }
        printer.print(")")
    }
}
