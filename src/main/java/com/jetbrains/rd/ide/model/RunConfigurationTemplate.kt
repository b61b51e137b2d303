/*
 * Holds one run configuration template as an immutable value: an executor descriptor, a type id,
 * the project kinds it is compatible with, and a list of key/value entries. The companion
 * marshaller moves it to and from a buffer in a fixed field order and hands the nested executor
 * and entries to their own marshallers. Equality and hashing cover all four fields. The print
 * method renders them as indented text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RunConfigurationTemplate (
    val executor: RunConfigurationExecutorDescriptor,
    val typeId: String,
    val compatibleRunnableProjectKinds: List<String>,
    val entries: List<RunConfigurationTemplateEntry>
) : IPrintable {
    companion object : IMarshaller<RunConfigurationTemplate> {
        override val _type: KClass<RunConfigurationTemplate> = RunConfigurationTemplate::class
        
        /**
         * Fields must be read in the same order write emits them (executor, typeId, kinds,
         * entries), or every later field decodes from the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfigurationTemplate  {
            val executor = RunConfigurationExecutorDescriptor.read(ctx, buffer)
            val typeId = buffer.readString()
            // readList calls the lambda once per stored element, so an empty list on the writer
            // side comes back as an empty list here.
            val compatibleRunnableProjectKinds = buffer.readList { buffer.readString() }
            val entries = buffer.readList { RunConfigurationTemplateEntry.read(ctx, buffer) }
            return RunConfigurationTemplate(executor, typeId, compatibleRunnableProjectKinds, entries)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfigurationTemplate)  {
            RunConfigurationExecutorDescriptor.write(ctx, buffer, value.executor)
            buffer.writeString(value.typeId)
            buffer.writeList(value.compatibleRunnableProjectKinds) { v -> buffer.writeString(v) }
            // Each entry delegates to RunConfigurationTemplateEntry.write, so changing that
            // entry's layout changes this template's wire format too.
            buffer.writeList(value.entries) { v -> RunConfigurationTemplateEntry.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact-class comparison keeps equals symmetric, because an instance of any other
        // class never counts as equal.
        if (other == null || other::class != this::class) return false
        
        other as RunConfigurationTemplate
        
        if (executor != other.executor) return false
        if (typeId != other.typeId) return false
        if (compatibleRunnableProjectKinds != other.compatibleRunnableProjectKinds) return false
        if (entries != other.entries) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies the running value by 31 before adding the next field's hash, so
        // swapping two field values changes the result; overflow simply wraps within Int.
        __r = __r*31 + executor.hashCode()
        __r = __r*31 + typeId.hashCode()
        __r = __r*31 + compatibleRunnableProjectKinds.hashCode()
        __r = __r*31 + entries.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunConfigurationTemplate (")
        // Inside indent the bare print and println calls go to the printer, so each field appears
        // on its own indented line between the header and the closing parenthesis.
        printer.indent {
            print("executor = "); executor.print(printer); println()
            print("typeId = "); typeId.print(printer); println()
            print("compatibleRunnableProjectKinds = "); compatibleRunnableProjectKinds.print(printer); println()
            print("entries = "); entries.print(printer); println()
        }
        printer.print(")")
    }
}
