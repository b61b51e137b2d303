/*
 * Describes text styling for highlighters: four optional colors, an effect type and an integer
 * font type. The companion marshaller writes these fields in a fixed order and reads them back in
 * the same order. Nullable colors go through writeNullable/readNullable, with a polymorphic
 * payload of the AbstractColor subtype. The effect type travels as its ordinal. equals and
 * hashCode cover all six fields, and print renders one field per indented line.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * equals and hashCode are overridden explicitly below, so they replace the versions a data class
 * would generate.
 */
data class IdeaTextAttributes (
    val foregroundColor: AbstractColor?,
    val backgroundColor: AbstractColor?,
    val effectColor: AbstractColor?,
    val errorStripeColor: AbstractColor?,
    val effectType: IdeaEffectType,
    val fontType: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<IdeaTextAttributes> {
        override val _type: KClass<IdeaTextAttributes> = IdeaTextAttributes::class
        
        /**
         * Fields must be read in exactly the order write emits them; any reordering on one side
         * only would shift every following value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaTextAttributes {
            // Each color is resolved polymorphically, so the concrete AbstractColor subtype must
            // be known to ctx.serializers on the reading side.
            val foregroundColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) }
            val backgroundColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) }
            val effectColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) }
            val errorStripeColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) }
            // This pairs with the ordinal written by write, so reordering IdeaEffectType constants
            // changes what existing data decodes to.
            val effectType = buffer.readEnum<IdeaEffectType>()
            val fontType = buffer.readInt()
            return IdeaTextAttributes(foregroundColor, backgroundColor, effectColor, errorStripeColor, effectType, fontType)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaTextAttributes)  {
            buffer.writeNullable(value.foregroundColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.backgroundColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.effectColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.errorStripeColor) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.effectType.ordinal)
            buffer.writeInt(value.fontType)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not merely an IdeaTextAttributes-compatible type.
        if (other == null || other::class != this::class) return false
        
        other as IdeaTextAttributes
        
        if (foregroundColor != other.foregroundColor) return false
        if (backgroundColor != other.backgroundColor) return false
        if (effectColor != other.effectColor) return false
        if (errorStripeColor != other.errorStripeColor) return false
        if (effectType != other.effectType) return false
        if (fontType != other.fontType) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // This is the usual multiply-by-31 fold, with a null color contributing 0.
        // effectType.hashCode() is the enum's identity hash, so results can differ between runs
        // even for equal values.
        var __r = 0
        __r = __r*31 + if (foregroundColor != null) foregroundColor.hashCode() else 0
        __r = __r*31 + if (backgroundColor != null) backgroundColor.hashCode() else 0
        __r = __r*31 + if (effectColor != null) effectColor.hashCode() else 0
        __r = __r*31 + if (errorStripeColor != null) errorStripeColor.hashCode() else 0
        __r = __r*31 + effectType.hashCode()
        __r = __r*31 + fontType.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaTextAttributes (")
        printer.indent {
            print("foregroundColor = "); foregroundColor.print(printer); println()
            print("backgroundColor = "); backgroundColor.print(printer); println()
            print("effectColor = "); effectColor.print(printer); println()
            print("errorStripeColor = "); errorStripeColor.print(printer); println()
            print("effectType = "); effectType.print(printer); println()
            print("fontType = "); fontType.print(printer); println()
        }
        // The closing parenthesis is printed without a trailing newline, leaving line breaks to
        // the caller.
        printer.print(")")
    }
}
