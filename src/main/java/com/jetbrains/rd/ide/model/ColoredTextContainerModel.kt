/*
 * Holds a rich-text fragment model together with an optional tooltip, icon and background color,
 * and converts it to and from an rd buffer through its companion marshaller. write emits the
 * fields in a fixed order (fragments, tooltip, icon, background), and read consumes them in
 * exactly that order, so the two methods must always change together. The icon and background are
 * written polymorphically, so their concrete subclass is resolved through the serializers held by
 * ctx. Equality, hashing and pretty printing all cover the same four fields.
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

data class ColoredTextContainerModel (
    val fragments: RichTextModel,
    val tooltipText: String?,
    val icon: IconModel?,
    val backgroundColor: AbstractColor? = null
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColoredTextContainerModel> {
        override val _type: KClass<ColoredTextContainerModel> = ColoredTextContainerModel::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColoredTextContainerModel  {
            // fragments is non-null, so it is read directly without the presence marker used by
            // the following fields.
            val fragments = RichTextModel.read(ctx, buffer)
            val tooltipText = buffer.readNullable { buffer.readString() }
            // readPolymorphic picks the concrete IconModel subclass from the serializers
            // registered in ctx, so a subclass such as ColorizedIconModel can come back here.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) }
            val backgroundColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor.Companion) }
            return ColoredTextContainerModel(fragments, tooltipText, icon, backgroundColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColoredTextContainerModel)  {
            RichTextModel.write(ctx, buffer, value.fragments)
            // The nullable wrapper records whether a value follows, so a null tooltip round-trips
            // as null rather than as a string.
            buffer.writeNullable(value.tooltipText) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.backgroundColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes instead of using is means an instance of a subclass never equals
        // an instance of this class.
        if (other == null || other::class != this::class) return false
        
        other as ColoredTextContainerModel
        
        if (fragments != other.fragments) return false
        if (tooltipText != other.tooltipText) return false
        if (icon != other.icon) return false
        if (backgroundColor != other.backgroundColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Example: if only fragments is non-null with hash f, the steps give f, 31f, 961f and
        // finally 29791f, because each null field adds 0.
        var __r = 0
        __r = __r*31 + fragments.hashCode()
        __r = __r*31 + (tooltipText?.hashCode() ?: 0)
        __r = __r*31 + (icon?.hashCode() ?: 0)
        __r = __r*31 + (backgroundColor?.hashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColoredTextContainerModel (")
        printer.indent {
            print("fragments = "); fragments.print(printer); println()
            // The print extension is called on nullable values directly, so null fields are still
            // printed instead of being skipped.
            print("tooltipText = "); tooltipText.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("backgroundColor = "); backgroundColor.print(printer); println()
        }
        printer.print(")")
    }
}
