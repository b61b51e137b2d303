/*
 * Holds a text style as three optional color ints and a required style int, and converts it to and
 * from a buffer through the companion marshaller. Read and write handle the fields in one fixed
 * order: foreground, background, wave, then style. Changing that order on one side only would
 * shift every later field. Equality and hashing use all four values, and print renders them as an
 * indented block.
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

data class RdSimpleTextAttributes (
  val fgColor: Int? = null,
  val bgColor: Int? = null,
  val waveColor: Int? = null,
  val style: Int
) : IPrintable {
  //companion
  
  companion object : IMarshaller<RdSimpleTextAttributes> {
    override val _type: KClass<RdSimpleTextAttributes> = RdSimpleTextAttributes::class
    
    /**
     * Each color is read as a nullable entry and style as a plain int, matching the order that
     * write emits.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSimpleTextAttributes  {
      val fgColor = buffer.readNullable { buffer.readInt() }
      val bgColor = buffer.readNullable { buffer.readInt() }
      val waveColor = buffer.readNullable { buffer.readInt() }
      val style = buffer.readInt()
      return RdSimpleTextAttributes(fgColor, bgColor, waveColor, style)
    }
    
    /**
     * Each color goes through writeNullable with its own per-field writer object, while style has
     * no null case and is written directly.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSimpleTextAttributes)  {
      buffer.writeNullable(value.fgColor, RdSimpleTextAttributesWriteFgColor(buffer))
      buffer.writeNullable(value.bgColor, RdSimpleTextAttributesWriteBgColor(buffer))
      buffer.writeNullable(value.waveColor, RdSimpleTextAttributesWriteWaveColor(buffer))
      buffer.writeInt(value.style)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The exact class must match, so the cast on the next line cannot fail.
    if (other == null || other::class != this::class) return false
    
    other as RdSimpleTextAttributes
    
    if (fgColor != other.fgColor) return false
    if (bgColor != other.bgColor) return false
    if (waveColor != other.waveColor) return false
    if (style != other.style) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Null colors add 0, and a present Int hashes to its own value; for example fg=2, others null
    // and style=1 give 2, 62, 1922, then 1922*31+1 = 59583.
    __r = __r*31 + if (fgColor != null) fgColor.hashCode() else 0
    __r = __r*31 + if (bgColor != null) bgColor.hashCode() else 0
    __r = __r*31 + if (waveColor != null) waveColor.hashCode() else 0
    __r = __r*31 + style.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // Colors print as nullable values, so an absent color shows as null rather than being skipped.
    printer.println("RdSimpleTextAttributes (")
    printer.indent {
      print("fgColor = "); fgColor.print(printer); println()
      print("bgColor = "); bgColor.print(printer); println()
      print("waveColor = "); waveColor.print(printer); println()
      print("style = "); style.print(printer); println()
    }
    printer.print(")")
  }
}
