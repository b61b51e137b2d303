/*
 * Holds an InlayPresentationModel payload whose type id matched no registered serializer, keeping
 * the id and raw bytes so the payload can be written back unchanged. These objects come from
 * InlayPresentationModel.readUnknownInstance. The companion marshaller can write them, but its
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

class InlayPresentationModel_Unknown(override val unknownId: RdId, val unknownBytes: ByteArray) : InlayPresentationModel(), IUnknownInstance {
  /**
   * Equality depends only on the runtime class, and unknownId and unknownBytes play no part in it.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as InlayPresentationModel_Unknown
    
    return true
  }
  /**
   * Always returns the constant 0, which matches equals, since equals treats all instances of this
   * class as equal.
   */
  override fun hashCode(): Int {
    var __r = 0
    return __r
  }
  /**
   * Prints only the class name with empty parentheses and leaves out the bytes.
   */
  override fun print(printer: PrettyPrinter) {
    printer.println("InlayPresentationModel_Unknown (")
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
  
  companion object : IMarshaller<InlayPresentationModel_Unknown> {
    override val _type: KClass<InlayPresentationModel_Unknown> = InlayPresentationModel_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InlayPresentationModel_Unknown  {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InlayPresentationModel_Unknown)  {
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
}
