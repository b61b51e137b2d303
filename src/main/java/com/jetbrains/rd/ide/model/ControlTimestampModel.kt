/*
 * Wraps a single ComponentId so it can be compared, hashed, printed and serialized. Equality and
 * hashing depend only on controlId. The companion marshaller writes and reads just that one field,
 * so a round trip through it yields an object equal to the one written.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ControlTimestampModel (
  val controlId: ComponentId
) : UpgradableActionTimestampModel() {
  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    // This compares exact runtime classes rather than using an is-check, so a subclass instance
    // with the same controlId is not equal.
    if (other == null || other::class != this::class) return false
    
    other as ControlTimestampModel
    
    if (controlId != other.controlId) return false
    
    return true
  }
  override fun hashCode(): Int {
    var __r = 0
    // Starting from 0, the result is just controlId.hashCode(), because 0*31 contributes nothing.
    __r = __r*31 + controlId.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("ControlTimestampModel (")
    printer.indent {
      print("controlId = "); controlId.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString(): String {
    // singleLine reuses the multi-line print layout below but emits it as one line.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
  
  
  companion object : IMarshaller<ControlTimestampModel> {
    override val _type: KClass<ControlTimestampModel> = ControlTimestampModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ControlTimestampModel  {
      // The id is read polymorphically through ctx.serializers, and this read must stay paired
      // with writePolymorphic in write.
      val controlId = ctx.serializers.readPolymorphic<ComponentId>(ctx, buffer, ComponentId) 
      return ControlTimestampModel(controlId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ControlTimestampModel)  {
      ctx.serializers.writePolymorphic(ctx, buffer, value.controlId)
    }
    
     
  }
  
}
