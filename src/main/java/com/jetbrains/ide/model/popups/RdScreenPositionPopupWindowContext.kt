package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A popup window should be displayed at a specific screen position.
 *
 * @param x the x coordinate of the point that is to be chosen as the popup location.
 * @param y the y coordinate of the point that is to be chosen as the popup location.
 */
class RdScreenPositionPopupWindowContext (
  val x: Int,
  val y: Int
) : RdPopupWindowContextBase()  {
  //companion
  
  companion object : IMarshaller<RdScreenPositionPopupWindowContext> {
    override val _type: KClass<RdScreenPositionPopupWindowContext> = RdScreenPositionPopupWindowContext::class
    
    /**
     * Read order is x then y, matching write; each is a fixed-size Int with no id, since this
     * context is a plain value.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdScreenPositionPopupWindowContext  {
      val x = buffer.readInt()
      val y = buffer.readInt()
      return RdScreenPositionPopupWindowContext(x, y)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdScreenPositionPopupWindowContext)  {
      buffer.writeInt(value.x)
      buffer.writeInt(value.y)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing runtime classes keeps an instance of any other RdPopupWindowContextBase subclass
    // from ever equalling this one.
    if (other == null || this::class != other::class) return false
    
    other as RdScreenPositionPopupWindowContext
    
    if (x != other.x) return false
    if (y != other.y) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    // Standard 31-based combine over x then y; for x = 1, y = 2 this gives (0*31 + 1)*31 + 2 = 33.
    var __r = 0
    __r = __r*31 + x.hashCode()
    __r = __r*31 + y.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdScreenPositionPopupWindowContext (")
    printer.indent {
      print("x = "); x.print(printer); println()
      print("y = "); y.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString() : String {
    // Single-line mode puts the multi-line print output on one line, so toString stays compact.
    val printer = PrettyPrinter().singleLine()
    this.print(printer)
    return printer.toString()
  }
}
