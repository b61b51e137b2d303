/*
 * Represents a mouse-exited event identified only by a Long id, which its companion serializes as
 * that single long value. read and write mirror each other exactly, and equality, hashing and the
 * single-line toString all depend on the id alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MouseExitedEventModel (
    id: Long
) : MouseEvent(id) {
    companion object : IMarshaller<MouseExitedEventModel> {
        override val _type: KClass<MouseExitedEventModel> = MouseExitedEventModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseExitedEventModel {
            val id = buffer.readLong()
            return MouseExitedEventModel(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseExitedEventModel)  {
            buffer.writeLong(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same class, so an object of any other class never compares equal,
        // even if it holds the same id.
        if (other == null || other::class != this::class) return false
        
        other as MouseExitedEventModel
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just the Long hash of id, which combines its high and low
        // 32 bits with xor. For example, an id of 5 gives 5.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseExitedEventModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
