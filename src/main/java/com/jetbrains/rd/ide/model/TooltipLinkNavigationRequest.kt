/*
 * Holds a prefix string, a suffix string and an editor identifier as one immutable value, and
 * serializes it through the companion marshaller in a fixed field order. read and write must agree
 * on that order: refPrefix, refSuffix, then editorId. The editorId bytes are handled by
 * TextControlId's own read and write. Equality, hashing and pretty printing all cover the same
 * three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TooltipLinkNavigationRequest (
    val refPrefix: String,
    val refSuffix: String,
    val editorId: TextControlId
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TooltipLinkNavigationRequest> {
        override val _type: KClass<TooltipLinkNavigationRequest> = TooltipLinkNavigationRequest::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TooltipLinkNavigationRequest  {
            // Fields are read in exactly the order write emits them, so changing the order here
            // without the same change in write would misread the stream.
            val refPrefix = buffer.readString()
            val refSuffix = buffer.readString()
            val editorId = TextControlId.read(ctx, buffer)
            return TooltipLinkNavigationRequest(refPrefix, refSuffix, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TooltipLinkNavigationRequest)  {
            buffer.writeString(value.refPrefix)
            buffer.writeString(value.refSuffix)
            TextControlId.write(ctx, buffer, value.editorId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as TooltipLinkNavigationRequest
        
        if (refPrefix != other.refPrefix) return false
        if (refSuffix != other.refSuffix) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each field's hash is folded into the accumulator with the factor 31. With field hashes
        // a, b and c the result is (a*31 + b)*31 + c, and Int overflow wraps silently.
        __r = __r*31 + refPrefix.hashCode()
        __r = __r*31 + refSuffix.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TooltipLinkNavigationRequest (")
        printer.indent {
            print("refPrefix = "); refPrefix.print(printer); println()
            print("refSuffix = "); refSuffix.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
}
