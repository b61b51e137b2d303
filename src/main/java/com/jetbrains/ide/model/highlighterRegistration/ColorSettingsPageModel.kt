/*
 * Carries a color settings page description across an rd protocol connection: its name, display
 * priority, demo text, three lists of highlighter data and a list of color descriptors. The
 * companion marshaller writes the fields in a fixed order, and read consumes them in that same
 * order, so the two methods must always change together. The priority is sent as its enum ordinal.
 * print renders every field, indented, through a PrettyPrinter.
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

data class ColorSettingsPageModel (
    val name: String,
    val priority: SettingsPageDisplayPriority,
    val demoText: String,
    val highlighterTags: List<HighlighterData>,
    val inlineElementsTags: List<HighlighterData>,
    val attributes: List<HighlighterData>,
    val colors: List<ColorDescriptorModel>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorSettingsPageModel> {
        override val _type: KClass<ColorSettingsPageModel> = ColorSettingsPageModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorSettingsPageModel  {
            val name = buffer.readString()
            // The ordinal must lie in 0..size-1. With three enum values, for example, a read of 3
            // or -1 throws IllegalArgumentException naming the valid range instead of failing on
            // the array lookup.
            val priority = buffer.readInt().let { 
                if (it < 0 || it > SettingsPageDisplayPriority.values().size - 1) throw IllegalArgumentException("'$it' not in range of ${SettingsPageDisplayPriority::class.simpleName} values: [0..${SettingsPageDisplayPriority.values().size - 1}]")
                SettingsPageDisplayPriority.values()[it]
            }
            val demoText = buffer.readString()
            val highlighterTags = buffer.readList { HighlighterData.read(ctx, buffer) } 
            val inlineElementsTags = buffer.readList { HighlighterData.read(ctx, buffer) } 
            // The third list read here is passed as the attributes argument, which matches write
            // sending attributes in third place.
            val tags = buffer.readList { HighlighterData.read(ctx, buffer) } 
            val colorDescriptor = buffer.readList { ColorDescriptorModel.read(ctx, buffer) } 
            return ColorSettingsPageModel(name, priority, demoText, highlighterTags, inlineElementsTags, tags, colorDescriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorSettingsPageModel)  {
            buffer.writeString(value.name)
            // The value is sent as an ordinal, so reordering the enum constants changes what a
            // given number means to the reader.
            buffer.writeInt(value.priority.ordinal)
            buffer.writeString(value.demoText)
            // Each list goes through writeList with the per-element marshaller, and readList in
            // read mirrors this for each list.
            buffer.writeList(value.highlighterTags) { HighlighterData.write(ctx, buffer, it) } 
            buffer.writeList(value.inlineElementsTags) { HighlighterData.write(ctx, buffer, it) } 
            buffer.writeList(value.attributes) { HighlighterData.write(ctx, buffer, it) } 
            buffer.writeList(value.colors) { ColorDescriptorModel.write(ctx, buffer, it) } 
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorSettingsPageModel (")
        // Inside this block, print and println resolve to the printer, so each field line is
        // indented.
        printer.indent {
            print("name = "); name.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("demoText = "); demoText.print(printer); println()
            print("highlighterTags = "); highlighterTags.print(printer); println()
            print("inlineElementsTags = "); inlineElementsTags.print(printer); println()
            print("attributes = "); attributes.print(printer); println()
            print("colors = "); colors.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, which leaves the next output to
        // the caller.
        printer.print(")")
    }
}
