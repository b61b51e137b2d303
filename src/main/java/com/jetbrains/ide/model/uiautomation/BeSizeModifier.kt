/*
 * Describes a style modifier that applies a control size to one kind of bounds, and serializes it
 * together with an rd id. The marshaller writes the id, then the enum, then the size
 * polymorphically, and read must follow that same order. The deepClone method builds a new
 * modifier that shares the same size object.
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

class BeSizeModifier (
  val type : BeBoundsType,
  val size : BeControlSize
) : BeStyleModifier()
 {
  //companion
  
  companion object : IMarshaller<BeSizeModifier> {
    override val _type: KClass<BeSizeModifier> = BeSizeModifier::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSizeModifier  {
      // The id comes first on the wire, and withId attaches it only after the instance is built.
      val _id = RdId.read(buffer)
      return BeSizeModifier(buffer.readEnum<BeBoundsType>(), ctx.serializers.readPolymorphic(ctx, buffer, BeControlSize)).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSizeModifier)  {
      value.rdid.write(buffer)
      buffer.writeEnum(value.type)
      // The polymorphic write records the runtime subtype of size, so readPolymorphic can restore
      // that concrete subtype.
      ctx.serializers.writePolymorphic(ctx, buffer, value.size)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("BeSizeModifier (")
    printer.indent {
      print("type = "); type.print(printer); println()
      print("size = "); size.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): BeSizeModifier   {
    // Passes the same size reference instead of cloning it, and calls no withId.
    return BeSizeModifier(type, size)
  }
}
