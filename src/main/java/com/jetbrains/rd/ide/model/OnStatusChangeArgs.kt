/*
 * Pairs a task execution event with its task id and serializes both through the companion
 * marshaller, writing the id first and the event second. The event goes through the context's
 * polymorphic serializers, so the concrete event subtype that is written is the one read back.
 * Equality and hashing use both values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class OnStatusChangeArgs (
  val event: ExternalSystemTaskExecutionEventModel,
  id: ExternalSystemTaskIdModel
) : ExternalSystemIdHolder(id) {
  
  companion object : IMarshaller<OnStatusChangeArgs> {
    override val _type: KClass<OnStatusChangeArgs> = OnStatusChangeArgs::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnStatusChangeArgs  {
      val id = ExternalSystemTaskIdModel.read(ctx, buffer)
      // readPolymorphic returns the restored object without its static type, and the cast narrows
      // it to the declared event type.
      val event = ctx.serializers.readPolymorphic(ctx, buffer, ExternalSystemTaskExecutionEventModel) as ExternalSystemTaskExecutionEventModel
      return OnStatusChangeArgs(event, id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnStatusChangeArgs)  {
      ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
      ctx.serializers.writePolymorphic(ctx, buffer, value.event)
    }
    
    
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as OnStatusChangeArgs
    
    if (event != other.event) return false
    if (id != other.id) return false
    
    return true
  }
  override fun hashCode(): Int  {
    var __r = 0
    // Folds the two hashes in field order: with an event hash of 2 and an id hash of 5, the result
    // is 2*31 + 5 = 67.
    __r = __r*31 + event.hashCode()
    __r = __r*31 + id.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter)  {
    printer.println("OnStatusChangeArgs (")
    printer.indent {
      print("event = "); event.print(printer); println()
      print("id = "); id.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
