/*
 * Describes one margin entry as a unit from BeMarginType plus an integer multiplier, sent over the
 * rd protocol and printable for debugging. The companion marshaller writes the unit and then the
 * multiplier. read consumes them in that same order, so the two methods must change together.
 * print emits a nested block with both fields.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class BeMarginItem (
    val unit: BeMarginType,
    val multiplier: Int = 1
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeMarginItem> {
        override val _type: KClass<BeMarginItem> = BeMarginItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMarginItem  {
                    // The unit has to be read first because write puts it before the multiplier.
                    val unit = buffer.readEnum<BeMarginType>()
                    val multiplier = buffer.readInt()
                    // The multiplier always comes from the buffer here, so the default of 1
                    // applies only to direct constructor calls.
                    return BeMarginItem(unit, multiplier)
                }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMarginItem)  {
                    buffer.writeEnum(value.unit)
                    buffer.writeInt(value.multiplier)
                }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMarginItem (")
        printer.indent {
            print("unit = "); unit.print(printer); println()
            print("multiplier = "); multiplier.print(printer); println()
        }
        printer.print(")")
    }
}
