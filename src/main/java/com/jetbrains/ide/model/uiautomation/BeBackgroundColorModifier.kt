/*
 * A style modifier that carries a background color, an optional color key and an optional
 * overriding color, and serializes itself through its companion marshaller. All three values are
 * read-only and written polymorphically. Write emits the id, the required color, then the two
 * nullable values. Read consumes them in that same order and then attaches the id to the new
 * instance.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Only color is required. The other two may be null, and each is wrapped in
 * writeNullable/readNullable on the wire.
 */
class BeBackgroundColorModifier(
    val color: AbstractColor,
    val backgroundColorKey: ColorKeyModel?,
    val overriddenBackgroundColor: AbstractColor?
) : BeStyleModifier ()
 {
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBackgroundColorModifier (")
        printer.indent {
            print("color = "); color.print(printer); println()
            print("backgroundColorKey = "); backgroundColorKey.print(printer); println()
            print("overriddenBackgroundColor = "); overriddenBackgroundColor.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Makes a new instance holding the same three value references; the class has no reactive
     * members to clone separately.
     */
    override fun deepClone():  BeBackgroundColorModifier   {
        return BeBackgroundColorModifier(
            color,
            backgroundColorKey,
            overriddenBackgroundColor
        )
    }
    
    companion object : IMarshaller<BeBackgroundColorModifier> {
        override val _type: KClass<BeBackgroundColorModifier> = BeBackgroundColorModifier::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBackgroundColorModifier  {
            val _id = RdId.read(buffer)
            // Color is non-null, so it is read directly without readNullable; the stream
            // determines which AbstractColor subtype is built.
            val color = ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor
            val backgroundColorKey = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel) as ColorKeyModel }
            // Uses the same AbstractColor marshaller as color, but is wrapped in readNullable to
            // match the writeNullable call in write.
            val overriddenBackgroundColor = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor) as AbstractColor }
            val res = BeBackgroundColorModifier(
                color,
                backgroundColorKey,
                overriddenBackgroundColor
            )
            // The id read first is applied only after construction, just as in the other model
            // classes' read.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBackgroundColorModifier)  {
            // The field order here (id, color, key, override) must match read exactly, because the
            // stream carries no field names.
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.color)
            buffer.writeNullable(value.backgroundColorKey) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeNullable(value.overriddenBackgroundColor) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
    
}
