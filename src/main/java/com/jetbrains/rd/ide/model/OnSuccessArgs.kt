/*
 * Holds only a task id for a success notification and serializes it by handing the whole job to
 * the id model's own marshaller. Equality, hashing and printing depend on the id alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class OnSuccessArgs (
  id: ExternalSystemTaskIdModel
) : ExternalSystemIdHolder(id) {
  
  companion object : IMarshaller<OnSuccessArgs> {
    override val _type: KClass<OnSuccessArgs> = OnSuccessArgs::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnSuccessArgs  {
      val id = ExternalSystemTaskIdModel.read(ctx, buffer)
      // Nothing follows the id on the wire, so the record ends after it.
      return OnSuccessArgs(id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnSuccessArgs)  {
      ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
    }
    
    
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Exact class comparison stops any other holder of the same id, including a subclass instance,
    // from comparing equal.
    if (other == null || other::class != this::class) return false
    
    other as OnSuccessArgs
    
    if (id != other.id) return false
    
    return true
  }
  override fun hashCode(): Int  {
    var __r = 0
    // Starting from 0, the 0*31 term adds nothing, so the hash equals the id's own hash.
    __r = __r*31 + id.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter)  {
    printer.println("OnSuccessArgs (")
    printer.indent {
      print("id = "); id.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
