/*
 * Holds an immutable set of horizontal inlay constraints and serializes it as an int followed by
 * two booleans. The companion marshaller reads and writes those fields in one fixed order, so both
 * sides must agree on it. Equality and hashing compare all three fields, and toString reuses the
 * pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HorizontalConstraintsModel (
  val priority: Int,
  val relatesToPrecedingText: Boolean,
  val placedAtTheEndOfLine: Boolean
) : InlayConstraintsModel()
{
  //companion
  
  companion object : IMarshaller<HorizontalConstraintsModel> {
    /**
     * Lets the serializer registry map this marshaller to the concrete class it produces.
     */
    override val _type: KClass<HorizontalConstraintsModel> = HorizontalConstraintsModel::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HorizontalConstraintsModel  {
      // Reads in the exact order that write emits; changing either order alone would make fields
      // decode into the wrong slots.
      val priority = buffer.readInt()
      val relatesToPrecedingText = buffer.readBool()
      val placedAtTheEndOfLine = buffer.readBool()
      return HorizontalConstraintsModel(priority, relatesToPrecedingText, placedAtTheEndOfLine)
    }
    
    /**
     * Writes no type tag or id, only the three field values, so the reader must already know the
     * type.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HorizontalConstraintsModel)  {
      buffer.writeInt(value.priority)
      buffer.writeBool(value.relatesToPrecedingText)
      buffer.writeBool(value.placedAtTheEndOfLine)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Matches the exact runtime class, so a subclass instance with equal fields is still unequal.
    if (other?.javaClass != javaClass) return false
    
    other as HorizontalConstraintsModel
    
    if (priority != other.priority) return false
    if (relatesToPrecedingText != other.relatesToPrecedingText) return false
    if (placedAtTheEndOfLine != other.placedAtTheEndOfLine) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    // Folds the fields with a multiplier of 31, for example priority 2, true, false gives 2, then
    // 1293, then 41320.
    var __r = 0
    __r = __r*31 + priority.hashCode()
    __r = __r*31 + relatesToPrecedingText.hashCode()
    __r = __r*31 + placedAtTheEndOfLine.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // The indent block's print and println calls go to the same printer, so each field appears on
    // its own indented line.
    printer.println("HorizontalConstraintsModel (") 
    printer.indent { 
      print("priority = "); priority.print(printer); println()
      print("relatesToPrecedingText = "); relatesToPrecedingText.print(printer); println()
      print("placedAtTheEndOfLine = "); placedAtTheEndOfLine.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Single-line mode flattens the multi-line layout from print into one string.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
