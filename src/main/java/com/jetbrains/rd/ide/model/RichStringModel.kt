/*
 * Defines an immutable styled text fragment: a string plus optional foreground, background and
 * effect colors, an effect style and a font style. The companion marshaller sends and restores the
 * fields in one fixed order. Value equality and hashing cover all six fields. The print override
 * renders the fragment as an indented, one-field-per-line block for debug output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.*
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class RichStringModel (
    val text: String,
    val foregroundColor: AbstractColor? = null,
    val backgroundColor: AbstractColor? = null,
    val effectColor: AbstractColor? = null,
    val effectStyle: EffectStyle = EffectStyle.None,
    val fontStyle: FontStyle = FontStyle.Regular
) : IPrintable {
    /**
     * The companion serves as the marshaller for this type, so read and write must keep the same
     * field order: text, the three nullable colors, then effect style and font style.
     */
    companion object : IMarshaller<RichStringModel> {
        override val _type: KClass<RichStringModel> = RichStringModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichStringModel  {
            // text is shared through the intern scope when one is registered, otherwise written inline
            val text = ctx.readInterned(buffer, "RichStringFragmentInternScope") { _, _ -> buffer.readString() }
			// The boolean is the presence flag that writeNullable emits before each color. When it
			// is true, the polymorphic reader picks the concrete AbstractColor subtype from the
			// stream; when it is false, nothing more is read and the color is null.
			val foregroundColor = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor else null 
			val backgroundColor = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor else null 
			val effectColor = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor else null 
			val effectStyle = buffer.readEnum<EffectStyle>()
			val fontStyle = buffer.readEnum<FontStyle>()
			return RichStringModel(text, foregroundColor, backgroundColor, effectColor, effectStyle, fontStyle)
		}

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichStringModel)  {
            // The scope name must match the one used in read, or the two sides would disagree on
            // how the text is encoded.
            ctx.writeInterned(buffer, value.text, "RichStringFragmentInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
			buffer.writeNullable(value.foregroundColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
			buffer.writeNullable(value.backgroundColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
			buffer.writeNullable(value.effectColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
			buffer.writeEnum(value.effectStyle)
			buffer.writeEnum(value.fontStyle)
		}
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requiring the exact same runtime class, not just an instance of this type, keeps equals
        // symmetric.
        if (other == null || other::class != this::class) return false
        
        other as RichStringModel
        
        if (text != other.text) return false
        if (foregroundColor != other.foregroundColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (effectColor != other.effectColor) return false
        if (effectStyle != other.effectStyle) return false
        if (fontStyle != other.fontStyle) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Combines the fields in the same order as equals, multiplying by 31 each step, with a
        // null color contributing 0. Two models that are equal therefore always hash alike.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + if (foregroundColor != null) foregroundColor.hashCode() else 0
        __r = __r*31 + if (backgroundColor != null) backgroundColor.hashCode() else 0
        __r = __r*31 + if (effectColor != null) effectColor.hashCode() else 0
        __r = __r*31 + effectStyle.hashCode()
        __r = __r*31 + fontStyle.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RichStringModel (")
        printer.indent {
            // Each field goes on its own line inside the indented block, and a null color is
            // printed through the same print extension.
            print("text = "); text.print(printer); println()
            print("foregroundColor = "); foregroundColor.print(printer); println()
            print("backgroundColor = "); backgroundColor.print(printer); println()
            print("effectColor = "); effectColor.print(printer); println()
            print("effectStyle = "); effectStyle.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
        }
        printer.print(")")
    }
}
