/*
 * Defines a style modifier that holds a single border setting, together with its wire format. The
 * companion marshaller writes the modifier's id and then the border enum. Read consumes the same
 * two values in that order and reattaches the id, so read and write must change together.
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

/**
 * When the constructor gets no argument, border is BeShowBorders.All.
 */
class BeBorderModifier(val border: BeShowBorders = BeShowBorders.All): BeStyleModifier()
{
    override fun print(printer: PrettyPrinter) {
        printer.println("BeBorderModifier (")
        printer.indent {
            print("border = "); border.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The copy is a new instance that holds the same enum value.
     */
    override fun deepClone(): BeBorderModifier  {
        return BeBorderModifier(border)
    }

    companion object : IMarshaller<BeBorderModifier> {
        override val _type: KClass<BeBorderModifier> = BeBorderModifier::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBorderModifier  {
            // The id comes first on the wire, matching the first step of write.
            val id = RdId.read(buffer)
            val border = buffer.readEnum<BeShowBorders>()
            return BeBorderModifier(border).withId(id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBorderModifier)  {
            value.rdid.write(buffer)
            buffer.writeEnum(value.border)
        }


    }
}
