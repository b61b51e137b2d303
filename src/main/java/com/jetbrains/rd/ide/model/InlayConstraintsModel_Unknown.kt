/*
 * Keeps the payload of an InlayConstraintsModel subtype that no registered serializer recognises,
 * holding its id and raw bytes so the object can be written back out unchanged. Instances are
 * built from bytes already read elsewhere, because the companion marshaller only writes and its
 * read always throws.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class InlayConstraintsModel_Unknown(override val unknownId: RdId, val unknownBytes: ByteArray) : InlayConstraintsModel(), IUnknownInstance {
  /**
   * Compares by runtime class alone, without consulting unknownId or unknownBytes, so any two
   * instances of this class are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as InlayConstraintsModel_Unknown
    
    return true
  }
  /**
   * Returns 0 for every instance, which agrees with equals treating all instances as equal.
   */
  override fun hashCode(): Int {
    var __r = 0
    return __r
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("InlayConstraintsModel_Unknown (")
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
  
  companion object : IMarshaller<InlayConstraintsModel_Unknown> {
    override val _type: KClass<InlayConstraintsModel_Unknown> = InlayConstraintsModel_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InlayConstraintsModel_Unknown  {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InlayConstraintsModel_Unknown)  {
      // Emits only the stored bytes, exactly as they were captured.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
}
