/*
 * Holds a control size as an enum kind plus an integer multiplier, and converts it to and from a
 * wire buffer through its companion marshaller. The read method must consume fields in the same
 * order that write emits them: the enum first, then a 32-bit int.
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

data class BeSize (
  val type : BeControlSizeType,
  val multiplier : Int = 1
) : IPrintable {
  //companion
  
  companion object : IMarshaller<BeSize> {
    override val _type: KClass<BeSize> = BeSize::class
    
    /**
     * The multiplier is always taken from the buffer here, so the default of 1 never applies and a
     * stored 0 stays 0.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSize = BeSize(
      buffer.readEnum<BeControlSizeType>(),
      buffer.readInt()
    )
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSize)  {
      buffer.writeEnum(value.type)
      buffer.writeInt(value.multiplier)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Compares runtime classes, so null or any other type yields false before the cast below.
    if (other == null || other::class != this::class) return false
    
    other as BeSize
    
    if (type != other.type) return false
    if (multiplier != other.multiplier) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    // Folds fields with the multiplier 31; with a type hash of h and a multiplier of 2, the result
    // is (0*31+h)*31+2 = 31h+2.
    __r = __r*31 + type.hashCode()
    __r = __r*31 + multiplier.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Prints the fields one per line, indented between "BeSize (" and ")".
    printer.println("BeSize (")
    printer.indent {
      print("type = "); type.print(printer); println()
      print("multiplier = "); multiplier.print(printer); println()
    }
    printer.print(")")
  }
}
