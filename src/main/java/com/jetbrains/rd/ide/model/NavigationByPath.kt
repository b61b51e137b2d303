/*
 * Describes a navigation target given as a file path string plus an integer offset. The marshaller
 * writes the string and then the int, and reads them back in that same order. Equality and hashing
 * compare both fields, and toString prints them through the single-line pretty printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NavigationByPath (
    val pathToFile: String,
    val offset: Int
) : Navigation()
{
    //companion
    
    companion object : IMarshaller<NavigationByPath> {
        override val _type: KClass<NavigationByPath> = NavigationByPath::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NavigationByPath  {
            // The path must be read first, because write emits it before the offset.
            val pathToFile = buffer.readString()
            val offset = buffer.readInt()
            return NavigationByPath(pathToFile, offset)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NavigationByPath)  {
            buffer.writeString(value.pathToFile)
            buffer.writeInt(value.offset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps a NavigationByFileId with the same offset from ever being
        // equal to this one.
        if (other == null || this::class != other::class) return false
        
        other as NavigationByPath
        
        if (pathToFile != other.pathToFile) return false
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + pathToFile.hashCode()
        // With a path hash of h and an offset of 10, the result is h*31+10, wrapping on Int
        // overflow like any Int arithmetic.
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigationByPath (")
        printer.indent {
            print("pathToFile = "); pathToFile.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine makes toString return the printed fields on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
