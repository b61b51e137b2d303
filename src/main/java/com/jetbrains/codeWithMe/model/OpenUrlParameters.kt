/*
 * Carries a URL together with an integer parent window id, and its companion marshaller encodes
 * them as a string followed by an int. Equality, hashing and printing are written out over both
 * fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class OpenUrlParameters 
    (
    val url : String, 
    val parentWindowId : Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OpenUrlParameters> {
        override val _type: KClass<OpenUrlParameters> = OpenUrlParameters::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OpenUrlParameters  {
            // Read order must match write's order: url first, then parentWindowId.
            val url = (buffer.readString())
            val parentWindowId = (buffer.readInt())
            return OpenUrlParameters(url, parentWindowId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OpenUrlParameters)  {
            buffer.writeString(value.url)
            buffer.writeInt(value.parentWindowId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes rather than using is, so only another OpenUrlParameters
        // can match.
        if (other == null || other::class != this::class) return false
        
        other as OpenUrlParameters
        
        if (url != other.url) return false
        if (parentWindowId != other.parentWindowId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Combines as 31 times the url hash plus the window id: a url hashing to 10 with window id
        // 5 gives 10 and then 10*31+5 = 315, with Int overflow wrapping.
        var __r = 0
        __r = __r*31 + url.hashCode()
        __r = __r*31 + parentWindowId.hashCode()
        return __r
    }
    //printer
    override fun print(printer: PrettyPrinter) {
        printer.println("OpenUrlParameters (")
        printer.indent {
            print("url = "); url.print(printer); println()
            print("parentWindowId = "); parentWindowId.print(printer); println()
        }
        printer.print(")")
    }
}
