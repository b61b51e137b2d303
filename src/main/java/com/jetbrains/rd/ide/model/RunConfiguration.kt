/*
 * Describes a run configuration by type id, name, project file path and executor, and serializes
 * it field by field through its companion marshaller. Write and read walk the same fixed order,
 * three strings and then the executor, so both must change together. As a data class it gets
 * equals, hashCode and toString from its four properties, while print gives the indented
 * multi-line form.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

data class RunConfiguration(
    val typeId: String,
    val name: String,
    val projectFilePath: String,
    val executor: RunConfigurationExecutorDescriptor
) : IPrintable {
    companion object : IMarshaller<RunConfiguration> {
        override val _type = RunConfiguration::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfiguration {
            val typeId = buffer.readString()
            val name = buffer.readString()
            val projectFilePath = buffer.readString()
            // The executor goes through its own marshaller directly rather than polymorphically,
            // so no type tag precedes it on the wire.
            val executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            return RunConfiguration(
                typeId,
                name,
                projectFilePath,
                executor
            )
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfiguration) {
            buffer.writeString(value.typeId)
            buffer.writeString(value.name)
            buffer.writeString(value.projectFilePath)
            RunConfigurationExecutorDescriptor.write(ctx, buffer, value.executor)
        }
    }

    override fun print(printer: PrettyPrinter) {
        printer.apply {
            println("RunConfiguration (")
            indent {
                print("typeId = "); typeId.print(printer); println()
                print("name = "); name.print(printer); println()
                print("projectFilePath = "); projectFilePath.print(printer); println()
                print("executor = "); executor.print(printer); println()
            }
            print(")")
        }
    }
}
