/*
 * Stands for a BeControlSize variant that this side does not recognize. It keeps the received id
 * and the raw remaining bytes so the value can be sent back unchanged. Its marshaller never reads,
 * because read throws, so instances must be built directly; write only copies the stored bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeControlSize_Unknown(override val unknownId: RdId, val unknownBytes: ByteArray) : BeControlSize(), IUnknownInstance {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Equality ignores unknownId and unknownBytes, so any two instances of this exact class
    // compare equal.
    if (other?.javaClass != javaClass) return false
    
    other as BeControlSize_Unknown
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // A constant zero matches equals, which treats all instances as equal.
    var __r = 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("BeControlSize_Unknown (")
    printer.print(")")
  }
  //toString
  
  override fun toString(): String {
    val printer = PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
  
  companion object : IMarshaller<BeControlSize_Unknown> {
    override val _type: KClass<BeControlSize_Unknown> = BeControlSize_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlSize_Unknown  {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlSize_Unknown)  {
      // The bytes are written raw with no length prefix, re-emitting exactly what was captured.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
}
