/*
 * Holds a size as a sizing-type unit plus an integer multiplier, and moves it across the rd
 * protocol as a plain value. The companion marshaller writes the enum and then the int, and read
 * takes them back in that same order. print renders both fields for debugging.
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

data class BeUnitSize (
  val unit : BeSizingType,
  val multiplier : Int = 1
) : IPrintable {
  //companion
  
  companion object : IMarshaller<BeUnitSize> {
    override val _type: KClass<BeUnitSize> = BeUnitSize::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeUnitSize  {
      // Fields must be read in the order write emits them, enum first and then multiplier, or
      // every later read from the buffer is misaligned.
      val unit = (buffer.readEnum<BeSizingType>())
      val multiplier = buffer.readInt()
      return BeUnitSize(unit, multiplier)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeUnitSize)  {
      buffer.writeEnum(value.unit)
      buffer.writeInt(value.multiplier)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("BeUnitSize (")
    printer.indent {
      print("unit = "); unit.print(printer); println()
      print("multiplier = "); multiplier.print(printer); println()
    }
    printer.print(")")
  }
}
