/*
 * Pairs a selection anchor with an active position, both DocOffsetAndVirtualModel values. As a
 * data class it gets equals, hashCode and copy from these two, and the companion marshals them as
 * two consecutive records.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class SelectionRange (
    val selectionAnchor: DocOffsetAndVirtualModel,
    val activePosition: DocOffsetAndVirtualModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SelectionRange> {
        override val _type: KClass<SelectionRange> = SelectionRange::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SelectionRange  {
            // The anchor is read before the active position, matching write. Swapping either order
            // would exchange the two ends of the selection.
            val selectionAnchor = DocOffsetAndVirtualModel.read(ctx, buffer)
            val activePosition = DocOffsetAndVirtualModel.read(ctx, buffer)
            return SelectionRange(selectionAnchor, activePosition)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SelectionRange) {
            DocOffsetAndVirtualModel.write(ctx, buffer, value.selectionAnchor)
            DocOffsetAndVirtualModel.write(ctx, buffer, value.activePosition)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each end on its own indented line between the opening and closing parentheses.
        printer.println("SelectionRange (")
        printer.indent {
            print("selectionAnchor = "); selectionAnchor.print(printer); println()
            print("activePosition = "); activePosition.print(printer); println()
        }
        printer.print(")")
    }
}
