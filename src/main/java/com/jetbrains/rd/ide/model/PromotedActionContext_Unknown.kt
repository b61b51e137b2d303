/*
 * Stands for a PromotedActionContext whose concrete kind has no class here, keeping its id and
 * undecoded bytes so they can be written back out unchanged. It is never read through its own
 * marshaller.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PromotedActionContext_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
)
: PromotedActionContext(), IUnknownInstance {
  //companion
  
  companion object : IMarshaller<PromotedActionContext_Unknown> {
    override val _type: KClass<PromotedActionContext_Unknown> = PromotedActionContext_Unknown::class
    
    /**
     * Instances are built with their id and bytes already in hand, so reading through this
     * marshaller is refused with NotImplementedError.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PromotedActionContext_Unknown {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    /**
     * Only the stored bytes are emitted; unknownId is not written by this method.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PromotedActionContext_Unknown) {
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Any two instances of this exact class compare equal, since neither unknownId nor
    // unknownBytes is checked below.
    if (other?.javaClass != javaClass) return false
    
    other as PromotedActionContext_Unknown
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // A constant 0 keeps hashCode consistent with equals treating every instance alike.
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // No fields are printed, so the output is just the class name followed by empty parentheses.
    printer.println("PromotedActionContext_Unknown (")
    printer.print(")")
  }
  //toString
  override fun toString(): String {
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
