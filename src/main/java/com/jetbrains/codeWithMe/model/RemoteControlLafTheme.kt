/*
 * Describes a look-and-feel theme as a name and class name inherited from
 * `RemoteControlThemeInfo`, plus a dark-mode flag. The companion marshaller writes name, class
 * name, then the flag, and reads them back in that same order before passing them to the
 * constructor. Equality, hashing and printing all cover all three values, and `toString` reuses
 * `print` to produce one line of text.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class RemoteControlLafTheme (
    val isDark: Boolean,
    name: kotlin.String,
    className: kotlin.String
) : RemoteControlThemeInfo(name, className) {
    
    companion object : IMarshaller<RemoteControlLafTheme> {
        override val _type: KClass<RemoteControlLafTheme> = RemoteControlLafTheme::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlLafTheme  {
            // The buffer order (name, className, isDark) differs from the constructor's parameter
            // order, so the values are read into locals first and then passed in constructor
            // order.
            val name = buffer.readString()
            val className = buffer.readString()
            val isDark = buffer.readBool()
            return RemoteControlLafTheme(isDark, name, className)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlLafTheme)  {
            buffer.writeString(value.name)
            buffer.writeString(value.className)
            buffer.writeBool(value.isDark)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check means a `RemoteControlLafTheme` never equals a plain
        // `RemoteControlThemeInfo` or any other subclass, even when the name and class name match.
        if (other == null || other::class != this::class) return false
        
        other as RemoteControlLafTheme
        
        if (isDark != other.isDark) return false
        if (name != other.name) return false
        if (className != other.className) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + isDark.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + className.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteControlLafTheme (")
        printer.indent {
            print("isDark = "); isDark.print(printer); println()
            print("name = "); name.print(printer); println()
            print("className = "); className.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // The single-line mode collapses the indented layout that `print` builds into one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
