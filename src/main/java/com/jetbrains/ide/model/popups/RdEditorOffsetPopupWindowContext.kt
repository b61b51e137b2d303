/*
 * Models a popup window context anchored at an integer offset in an editor. The marshaller stores
 * only that one `Int`, so reading rebuilds an equal instance. Equality, hashing and printing are
 * all based on the offset alone.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdEditorOffsetPopupWindowContext (
    val editorOffset: Int
) : RdPopupWindowContextBase() {
    //companion
    
    companion object : IMarshaller<RdEditorOffsetPopupWindowContext> {
        override val _type: KClass<RdEditorOffsetPopupWindowContext> = RdEditorOffsetPopupWindowContext::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorOffsetPopupWindowContext  {
            // Exactly one `Int` is read, matching the single `writeInt` in `write`; adding a field
            // requires changing both methods in the same order.
            val editorOffset = buffer.readInt()
            return RdEditorOffsetPopupWindowContext(editorOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorOffsetPopupWindowContext)  {
            buffer.writeInt(value.editorOffset)
        }
        
        
    }
    
    
    
    //methods
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Using an exact class match, rather than `is`, keeps subclasses from comparing equal to
        // this class.
        if (other == null || other::class != this::class) return false
        
        other as RdEditorOffsetPopupWindowContext
        
        if (editorOffset != other.editorOffset) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // `Int.hashCode()` is the value itself, so an offset of 10 gives 0*31+10 = 10, and equal
        // offsets always hash alike.
        __r = __r*31 + editorOffset.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdEditorOffsetPopupWindowContext (")
        printer.indent {
            print("editorOffset = "); editorOffset.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // The single-line printer flattens the indented `print` output into one line for
        // `toString`.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
}
