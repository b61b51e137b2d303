/*
 * Marks a request as succeeded, carrying only the requestId held by RdResponse. Unlike the other
 * models, the marshaller writes just that Int, with no RdId. Two instances are equal when their
 * classes match exactly and their ids match; the hash code and the single-line toString are
 * derived from the same id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdSuccessResponse (
  requestId: Int
) : RdResponse(requestId) {
  //companion
  
  companion object : IMarshaller<RdSuccessResponse> {
    override val _type: KClass<RdSuccessResponse> = RdSuccessResponse::class
    
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSuccessResponse  {
      // Only an Int is on the wire, so read must not try to read an RdId first.
      val requestId = buffer.readInt()
      return RdSuccessResponse(requestId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSuccessResponse)  {
      buffer.writeInt(value.requestId)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Comparing exact classes means an instance of any subclass never equals an RdSuccessResponse,
    // even with the same requestId.
    if (other == null || this::class != other::class) return false
    
    other as RdSuccessResponse
    
    if (requestId != other.requestId) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Int.hashCode is the value itself, so requestId 5 gives 0*31+5 = 5; equal ids therefore hash
    // equally, consistent with equals.
    __r = __r*31 + requestId.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdSuccessResponse (")
    printer.indent {
      print("requestId = "); requestId.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString(): String  {
    // singleLine keeps the indented print output on one line, so toString reuses print instead of
    // formatting separately.
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
