/*
 * Identifies a popup window context by a single string id and compares instances by that id, so
 * two instances with the same id are equal. Its marshaller writes only the string, with no RdId,
 * and read builds a new instance from that string.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFrontendComponentWindowContext (
    val id: String
) : RdPopupWindowContextBase() {
    
    companion object : IMarshaller<RdFrontendComponentWindowContext> {
        override val _type: KClass<RdFrontendComponentWindowContext> = RdFrontendComponentWindowContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFrontendComponentWindowContext {
            val id = buffer.readString()
            return RdFrontendComponentWindowContext(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFrontendComponentWindowContext) {
            buffer.writeString(value.id)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality requires the exact same runtime class, not just a compatible type.
        if (other == null || other::class != this::class) return false
        
        other as RdFrontendComponentWindowContext
        
        if (id != other.id) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        // With one field the result is 0*31 + id.hashCode(), which equals id.hashCode(). For id
        // "a" that gives 97.
        __r = __r*31 + id.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFrontendComponentWindowContext (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        // toString goes through print with a single-line printer, so the text follows print's
        // layout without line breaks.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
