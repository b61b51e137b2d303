/*
 * Carries a named color scheme as two lists of entries across an rd wire, with the companion
 * object acting as its marshaller. write emits the name, then the attribute entries, then the
 * color entries, and hands each list element to that entry type's own marshaller. read consumes
 * the values in that same order to rebuild an equal data class. print renders the same three
 * fields through a PrettyPrinter.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ColorsSchemeModel (
    val name: String,
    val attributes: List<ColorsSchemeEntry>,
    val colors: List<ColorsSchemeColorEntry>
) : IPrintable {
    //region companion
    
    companion object : IMarshaller<ColorsSchemeModel> {
        override val _type: KClass<ColorsSchemeModel> = ColorsSchemeModel::class
        
        /**
         * The buffer carries no field names, so the reads here must stay in the same order as the
         * writes. Swapping two of them would assign data to the wrong field or misparse the
         * stream.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorsSchemeModel {
            val name = buffer.readString()
            val attributes = buffer.readList { ColorsSchemeEntry.read(ctx, buffer) }
            val colors = buffer.readList { ColorsSchemeColorEntry.read(ctx, buffer) }
            return ColorsSchemeModel(name, attributes, colors)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorsSchemeModel)  {
            buffer.writeString(value.name)
            buffer.writeList(value.attributes) { v -> ColorsSchemeEntry.write(ctx, buffer, v) }
            buffer.writeList(value.colors) { v -> ColorsSchemeColorEntry.write(ctx, buffer, v) }
        }
        
        
    }
    //endregion
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorsSchemeModel (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("attributes = "); attributes.print(printer); println()
            print("colors = "); colors.print(printer); println()
        }
        printer.print(")")
    }
}
