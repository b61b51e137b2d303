/*
 * Describes a spot in a file as a path, a line and a column, and sends it over the protocol
 * through the companion marshaller. Equality and hashing compare all three fields, and print
 * writes an indented form of several lines.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FilePositionModel (
    val filePath: String,
    val line: Int,
    val column: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FilePositionModel> {
        override val _type: KClass<FilePositionModel> = FilePositionModel::class
        
        /**
         * Reads the fields in the same order that write emits them: a string and then two ints.
         * Changing either side alone misreads every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilePositionModel  {
            val filePath = buffer.readString()
            val line = buffer.readInt()
            val column = buffer.readInt()
            return FilePositionModel(filePath, line, column)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilePositionModel)  {
            buffer.writeString(value.filePath)
            buffer.writeInt(value.line)
            buffer.writeInt(value.column)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes instead of using is, so an object of any other class is never
        // equal, even if it has the same fields.
        if (other == null || other::class != this::class) return false
        
        other as FilePositionModel
        
        if (filePath != other.filePath) return false
        if (line != other.line) return false
        if (column != other.column) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + filePath.hashCode()
        __r = __r*31 + line.hashCode()
        __r = __r*31 + column.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FilePositionModel (")
        printer.indent {
            print("filePath = "); filePath.print(printer); println()
            print("line = "); line.print(printer); println()
            print("column = "); column.print(printer); println()
        }
        printer.print(")")
    }
}
