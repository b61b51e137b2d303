/*
 * Carries an optional url as the argument of the navigateLight call. The companion marshaller
 * writes and reads the url as a nullable string, so the read order must mirror the write order.
 * Equality and the hash depend only on url, and print renders it as an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Generation info:
 * Class                   : com.jetbrains.rd.ide.model.QuickDocNavigationArgs
 * Package                 : com.jetbrains.rd.ide.model
 */
data class QuickDocNavigationArgs (
    val url: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<QuickDocNavigationArgs> {
        override val _type: KClass<QuickDocNavigationArgs> = QuickDocNavigationArgs::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): QuickDocNavigationArgs  {
            // readNullable yields null when the written value was null, so a null url survives the
            // round trip.
            val url = buffer.readNullable { buffer.readString() }
            return QuickDocNavigationArgs(url)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: QuickDocNavigationArgs)  {
            buffer.writeNullable(value.url) { buffer.writeString(it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes rather than using an is check.
        if (other == null || other::class != this::class) return false
        
        other as QuickDocNavigationArgs
        
        if (url != other.url) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null url gives 0; otherwise the result is 0*31 plus url.hashCode(), which equals
        // url.hashCode().
        __r = __r*31 + if (url != null) url.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("QuickDocNavigationArgs (")
        printer.indent {
            // The print extension is called on the nullable url, so a null url is printed as well.
            print("url = "); url.print(printer); println()
        }
        printer.print(")")
    }
}
