/*
 * Wraps a single message string as one kind of hyperlink highlighting result. Its companion
 * marshaller moves only that string to and from a buffer. equals and hashCode depend on message
 * alone, and toString reuses print through a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HyperlinkHighlightingDumpModeResult (
    val message: String
) : HyperlinkHighlightingResultBase(
) {
    //companion
    
    companion object : IMarshaller<HyperlinkHighlightingDumpModeResult> {
        @Suppress("UNCHECKED_CAST")
        override val _type : KClass<HyperlinkHighlightingDumpModeResult> = HyperlinkHighlightingDumpModeResult::class as KClass<HyperlinkHighlightingDumpModeResult>
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkHighlightingDumpModeResult  {
            // The whole payload is one string, so read and write must stay symmetric around this
            // single field.
            val message = buffer.readString()
            return HyperlinkHighlightingDumpModeResult(message)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkHighlightingDumpModeResult)  {
            buffer.writeString(value.message)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because classes must match exactly, a subclass instance never equals this one, even with
        // the same message.
        if (other == null || other::class != this::class) return false
        
        other as HyperlinkHighlightingDumpModeResult
        
        if (message != other.message) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With a single field the result is just message.hashCode(), since 0*31 adds nothing.
        __r = __r*31 + message.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HyperlinkHighlightingDumpModeResult (")
        printer.indent {
            print("message = "); message.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() : String {
        // singleLine makes the indented print output come out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
