/*
 * Describes an undo group as a patch step made of an id, a name and an ordered list of nested
 * patch steps, which may themselves be groups. The companion marshaller writes and reads these
 * three fields in a fixed order. Equality and hashing cover all three fields, and toString reuses
 * the pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdUndoGroup (
  val id : Int,
  val name : String,
  val steps : List<RdPatchStep>
) : RdPatchStep()
{
  override fun print(printer: PrettyPrinter)    {
    printer.println("RdUndoGroup (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("name = "); name.print(printer); println()
      print("steps = "); steps.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString(): String  {
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing runtime classes rather than using `is` means a subclass instance never equals a
    // plain group.
    if (other === null || this::class != other::class) return false

    other as RdUndoGroup

    if (id != other.id) return false
    if (name != other.name) return false
    if (steps != other.steps) return false
    return true
  }
  override fun hashCode(): Int  {
    var __r = id.hashCode()
    __r = __r*31 + name.hashCode()
    __r = __r*31 + steps.hashCode()
    return __r
  }
  companion object : IMarshaller<RdUndoGroup> {
    override val _type: KClass<RdUndoGroup> = RdUndoGroup::class
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUndoGroup)  {
      buffer.writeInt(value.id)
      buffer.writeString(value.name)
      // Each step is written with its concrete type tag, so mixed step subclasses survive the
      // round trip.
      buffer.writeList(value.steps) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
    }
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUndoGroup  {
      // Read order must mirror write order: id, name, then steps.
      val id = buffer.readInt()
      val name = buffer.readString()
      val steps = buffer.readList { ctx.serializers.readPolymorphic<RdPatchStep>(ctx, buffer, RdPatchStep) }
      return RdUndoGroup(id, name, steps)
    }
    
    
  }
}
