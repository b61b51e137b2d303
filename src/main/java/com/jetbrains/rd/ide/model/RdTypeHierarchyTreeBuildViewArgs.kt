/*
 * Carries one type-hierarchy view style over the rd protocol: the companion marshaller turns it
 * into a single enum value on the buffer and back, and print renders it as indented text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTypeHierarchyTreeBuildViewArgs (
    val style: TypeHierarchyViewStyle
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTreeBuildViewArgs> {
        override val _type: KClass<RdTypeHierarchyTreeBuildViewArgs> = RdTypeHierarchyTreeBuildViewArgs::class
        
        /**
         * Reads exactly what write emits, in the same order, so a new field has to be added to
         * both methods together.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeBuildViewArgs  {
            val style = buffer.readEnum<TypeHierarchyViewStyle>()
            return RdTypeHierarchyTreeBuildViewArgs(style)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeBuildViewArgs) {
            buffer.writeEnum(value.style)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdTypeHierarchyTreeBuildViewArgs (")
        printer.indent {
            // Inside indent, print and println go to the printer, so the style value appears one
            // level deeper than the surrounding parentheses.
            print("style = "); style.print(printer); println()
        }
        printer.print(")")
    }
}
