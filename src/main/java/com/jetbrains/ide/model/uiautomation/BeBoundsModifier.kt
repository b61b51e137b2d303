/*
 * Describes width and height constraints for a control as a style modifier, and serializes them.
 * Each axis pairs a BeBoundsType kind with a BeControlSize value. The size is written
 * polymorphically, so its concrete subtype goes with it. Write emits the id, width kind, width
 * size, height kind and height size in that order. Read must consume them in exactly that order,
 * or every later field is misread.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeBoundsModifier(val widthType: BeBoundsType, val widthSize: BeControlSize, val heightType: BeBoundsType, val heightSize: BeControlSize) : BeStyleModifier()  {
    override fun print(printer: PrettyPrinter) {
        printer.println("BeBoundsModifier (")
        printer.indent {
            print("widthType = "); widthType.print(printer); println()
            print("widthSize = "); widthSize.print(printer); println()
            print("heightType = "); heightType.print(printer); println()
            print("heightSize = "); heightSize.print(printer); println()
        }
        printer.print(")")
    }
    override fun deepClone(): BeBoundsModifier {
        // The two size objects are passed on as the same references rather than copied.
        return BeBoundsModifier(widthType, widthSize, heightType, heightSize)
    }

    companion object : IMarshaller<BeBoundsModifier> {
        override val _type: KClass<BeBoundsModifier> = BeBoundsModifier::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBoundsModifier  {
            val id = RdId.read(buffer)
            val widthType = buffer.readEnum<BeBoundsType>()
            // If the stream yields an object that is not a BeControlSize, the cast throws
            // ClassCastException.
            val widthSize = ctx.serializers.readPolymorphic(ctx, buffer, BeControlSize) as BeControlSize
            val heightType = buffer.readEnum<BeBoundsType>()
            val heightSize = ctx.serializers.readPolymorphic(ctx, buffer, BeControlSize) as BeControlSize
            // withId attaches the id read first, so the rebuilt modifier carries the id that was
            // written with it.
            return BeBoundsModifier(widthType, widthSize, heightType, heightSize).withId(id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBoundsModifier)  {
            value.rdid.write(buffer)
            buffer.writeEnum(value.widthType)
            // This must match readPolymorphic in read, or the reader loses its place in the
            // buffer.
            ctx.serializers.writePolymorphic(ctx, buffer, value.widthSize)
            buffer.writeEnum(value.heightType)
            ctx.serializers.writePolymorphic(ctx, buffer, value.heightSize)
        }
    }
}
