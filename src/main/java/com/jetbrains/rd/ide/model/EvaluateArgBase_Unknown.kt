/*
 * Stands for an EvaluateArgBase subtype that this side cannot recognize, and keeps its id and
 * undecoded bytes. Its marshaller refuses to read, while EvaluateArgBase.readUnknownInstance
 * builds it. Write emits the expression followed by the saved bytes, which reproduces the body
 * that was read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class EvaluateArgBase_Unknown (
  expression: String,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : EvaluateArgBase (expression), IUnknownInstance {
  
  companion object : IMarshaller<EvaluateArgBase_Unknown> {
    override val _type: KClass<EvaluateArgBase_Unknown> = EvaluateArgBase_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EvaluateArgBase_Unknown  {
      // Reading by type is not supported; decoding goes through readUnknownInstance, which
      // receives the object size.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EvaluateArgBase_Unknown)  {
      buffer.writeString(value.expression)
      // The bytes are written raw, with no length prefix, directly after the expression, and
      // unknownId is not written here.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as EvaluateArgBase_Unknown
    
    // Only expression is compared, so instances with different unknownId or unknownBytes count as
    // equal, and hashCode below matches this.
    if (expression != other.expression) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + expression.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("EvaluateArgBase_Unknown (")
    printer.indent {
      print("expression = "); expression.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
