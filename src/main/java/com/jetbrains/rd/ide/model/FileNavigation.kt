/*
 * Holds an immutable value: a file position plus a flag that says whether focus should be
 * requested. The companion marshaller reads and writes it on an rd buffer. write sends the
 * position through FilePositionModel's marshaller and then one boolean, and read consumes them in
 * the same order, so the two methods must stay in step. equals and hashCode use exactly these two
 * fields, and print renders them on indented lines.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FileNavigation (
    val position: FilePositionModel,
    val requestFocus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileNavigation> {
        override val _type: KClass<FileNavigation> = FileNavigation::class
        
        /**
         * Must mirror write: position first, then the boolean. Swapping either side alone would
         * misread every later byte.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileNavigation  {
            val position = FilePositionModel.read(ctx, buffer)
            val requestFocus = buffer.readBool()
            return FileNavigation(position, requestFocus)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileNavigation)  {
            FilePositionModel.write(ctx, buffer, value.position)
            buffer.writeBool(value.requestFocus)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as FileNavigation
        
        if (position != other.position) return false
        if (requestFocus != other.requestFocus) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Starts at 0 and folds in each field with a multiplier of 31. For example, a position
        // hash of 5 with requestFocus true (whose Boolean hashCode is 1231) gives (0*31+5)*31+1231
        // = 1386.
        var __r = 0
        __r = __r*31 + position.hashCode()
        __r = __r*31 + requestFocus.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileNavigation (")
        printer.indent {
            print("position = "); position.print(printer); println()
            print("requestFocus = "); requestFocus.print(printer); println()
        }
        printer.print(")")
    }
}
