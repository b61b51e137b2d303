/*
 * Pairs a build event with its task id for a status change and moves both across an rd buffer
 * through the companion marshaller. The id is written first and the build event second. The event
 * passes through the context's polymorphic serializers, so its concrete subtype survives the round
 * trip. Equality, hashing and printing cover both values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class OnStatusChangeArgs2 (
  val buildEvent: BuildEventModel,
  id: ExternalSystemTaskIdModel
) : ExternalSystemIdHolder(id) {
  
  companion object : IMarshaller<OnStatusChangeArgs2> {
    override val _type: KClass<OnStatusChangeArgs2> = OnStatusChangeArgs2::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnStatusChangeArgs2  {
      val id = ExternalSystemTaskIdModel.read(ctx, buffer)
      // The id has already been consumed at this point, so the buffer is positioned at the
      // polymorphic build event record.
      val buildEvent = ctx.serializers.readPolymorphic(ctx, buffer, BuildEventModel) as BuildEventModel
      return OnStatusChangeArgs2(buildEvent, id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnStatusChangeArgs2)  {
      ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
      ctx.serializers.writePolymorphic(ctx, buffer, value.buildEvent)
    }
    
    
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as OnStatusChangeArgs2
    
    if (buildEvent != other.buildEvent) return false
    if (id != other.id) return false
    
    return true
  }
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + buildEvent.hashCode()
    __r = __r*31 + id.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter)  {
    printer.println("OnStatusChangeArgs2 (")
    printer.indent {
      print("buildEvent = "); buildEvent.print(printer); println()
      print("id = "); id.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * toString prints through a single-line printer, so the indented multi-line layout of print
   * collapses into one line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
