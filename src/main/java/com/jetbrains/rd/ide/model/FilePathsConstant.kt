/*
 * Wraps a list of path strings as an RdDataConstant value. The companion marshaller writes the
 * list with writeList and writeString, and reads it back the same way. Equality and hash depend
 * only on the list's contents and their order. toString reuses print through a single-line
 * PrettyPrinter, so both give the same text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FilePathsConstant (
    val paths: List<String>
) : RdDataConstant()
{
    //companion
    
    companion object : IMarshaller<FilePathsConstant> {
        override val _type: KClass<FilePathsConstant> = FilePathsConstant::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilePathsConstant  {
            // Each element is read with readString in the order write emitted it. An empty list
            // comes back as an empty list.
            val paths = buffer.readList { buffer.readString() }
            return FilePathsConstant(paths)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilePathsConstant)  {
            buffer.writeList(value.paths) { v -> buffer.writeString(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as FilePathsConstant
        
        // List equality compares elements one by one and depends on order, so [a, b] and [b, a]
        // are not equal.
        if (paths != other.paths) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the result is 0*31 + paths.hashCode(), which is just the list's own
        // hash.
        __r = __r*31 + paths.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FilePathsConstant (")
        printer.indent {
            print("paths = "); paths.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String  {
        // singleLine sets the printer to render print's layout on one line, so toString and print
        // stay in step without a second formatter.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
