/*
 * Holds a console's title and its text, and turns a console into and out of a buffer as two
 * strings, title first. read and write use the same field order, so a value written and read back
 * has the same title and content. Equality and hashing use both fields, and the printer shows
 * both.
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
 * Console item.
 * @property title The title of the console.
 * @property content The contents of the console.
 *
 */
data class SimpleConsole(
    val title: String,
    val content: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SimpleConsole> {
        override val _type: KClass<SimpleConsole> = SimpleConsole::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SimpleConsole  {
            // Must mirror write: title is read first, then content. Swapping either side would
            // exchange the two fields.
            val title = buffer.readString()
            val content = buffer.readString()
            return SimpleConsole(title, content)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SimpleConsole)  {
            buffer.writeString(value.title)
            buffer.writeString(value.content)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as SimpleConsole
        
        if (title != other.title) return false
        if (content != other.content) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, title "a" and content "b" give 97*31+98 = 3105.
        __r = __r*31 + title.hashCode()
        __r = __r*31 + content.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SimpleConsole (")
        printer.indent {
            print("title = "); title.print(printer); println()
            print("content = "); content.print(printer); println()
        }
        printer.print(")")
    }
}
