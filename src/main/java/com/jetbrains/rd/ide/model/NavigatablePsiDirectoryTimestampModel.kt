/*
 * A timestamp-model variant that identifies a directory by a single path string, with a marshaller
 * that writes that string and reads it back. Equality, hashing and printing rest on that one
 * field, so two instances holding the same path are interchangeable. Reads and writes stay in step
 * only while both handle exactly this one field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NavigatablePsiDirectoryTimestampModel (
    val systemIndependentPath: String
) : NavigatableTimestampModel()
{
    
    companion object : IMarshaller<NavigatablePsiDirectoryTimestampModel> {
        override val _type: KClass<NavigatablePsiDirectoryTimestampModel> = NavigatablePsiDirectoryTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NavigatablePsiDirectoryTimestampModel  {
            // The whole payload is this one string; write puts nothing else in the buffer.
            val systemIndependentPath = buffer.readString()
            return NavigatablePsiDirectoryTimestampModel(systemIndependentPath)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NavigatablePsiDirectoryTimestampModel)  {
            // Written as a plain string, not through an intern root as NamedColor does with its
            // name.
            buffer.writeString(value.systemIndependentPath)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class check, so instances of any other class never compare equal.
        if (other == null || other::class != this::class) return false
        
        other as NavigatablePsiDirectoryTimestampModel
        
        if (systemIndependentPath != other.systemIndependentPath) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // For a path p the result is just p.hashCode(), since the starting 0*31 adds nothing.
        __r = __r*31 + systemIndependentPath.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigatablePsiDirectoryTimestampModel (")
        printer.indent {
            print("systemIndependentPath = "); systemIndependentPath.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
