/*
 * Represents one setting of a run configuration template as a pair of an enum key and a string
 * value. The companion marshaller writes the key as an enum and then the value as a string, and it
 * reads them back in that same order. Equality, hashing and printing are all based on those two
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RunConfigurationTemplateEntry (
    val key: RunConfigurationTemplateKey,
    val value: String
) : IPrintable {
    companion object : IMarshaller<RunConfigurationTemplateEntry> {
        override val _type: KClass<RunConfigurationTemplateEntry> = RunConfigurationTemplateEntry::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunConfigurationTemplateEntry  {
            // The key is decoded against the local RunConfigurationTemplateKey constants, so
            // reader and writer must share the same set of constants for the key to come back
            // unchanged.
            val key = buffer.readEnum<RunConfigurationTemplateKey>()
            val value = buffer.readString()
            return RunConfigurationTemplateEntry(key, value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunConfigurationTemplateEntry)  {
            buffer.writeEnum(value.key)
            buffer.writeString(value.value)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Any other class, or null, is reported as unequal before the cast below runs, so that
        // cast cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as RunConfigurationTemplateEntry
        
        if (key != other.key) return false
        if (value != other.value) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result equals 31 times the key hash plus the value hash. For example, a key hash of
        // 2 and a value hash of 5 give 67.
        __r = __r*31 + key.hashCode()
        __r = __r*31 + value.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunConfigurationTemplateEntry (")
        printer.indent {
            // The key is printed through the generic print extension, and the value, being a
            // string, goes through the same path.
            print("key = "); key.print(printer); println()
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}
