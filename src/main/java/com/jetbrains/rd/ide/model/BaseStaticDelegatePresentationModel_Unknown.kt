/*
 * Represents a delegate presentation whose concrete subclass this side does not recognise. It
 * holds the wrapped presentation, the unknown type id and the unparsed trailing bytes, and is
 * built by readUnknownInstance. Its marshaller refuses to read, but it writes the presentation
 * followed by the raw bytes, so the known part and the payload go out again in read order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BaseStaticDelegatePresentationModel_Unknown(
  presentation: InlayPresentationModel,
  unknownId: RdId,
  unknownBytes: ByteArray
)  : BaseStaticDelegatePresentationModel(presentation), IUnknownInstance {
  override val unknownId: RdId
  
  val unknownBytes: ByteArray
  
  companion object : IMarshaller<BaseStaticDelegatePresentationModel_Unknown> {
    override val _type: KClass<BaseStaticDelegatePresentationModel_Unknown> =
        BaseStaticDelegatePresentationModel_Unknown::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BaseStaticDelegatePresentationModel_Unknown {
      // Reading must go through readUnknownInstance, which receives the object's size and id; this
      // path always throws.
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer,
        value: BaseStaticDelegatePresentationModel_Unknown) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
      // The raw bytes go after the presentation, matching the read order, so the unparsed payload
      // is passed on unchanged.
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
  }
  
  init {
    this.unknownId = unknownId
    this.unknownBytes = unknownBytes
  }
  
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as BaseStaticDelegatePresentationModel_Unknown
    
    // unknownId and unknownBytes are not compared, so instances that differ only in them are equal
    // and hash alike.
    if (presentation != other.presentation) return false
    
    return true
  }
  
  override fun hashCode(): Int {
    var __r = 0
    __r = __r*31 + presentation.hashCode()
    return __r
  }
  
  override fun print(printer: PrettyPrinter) {
    printer.println("BaseStaticDelegatePresentationModel_Unknown (")
    printer.indent {
      print("presentation = "); presentation.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString(): String {
    val printer = com.jetbrains.rd.util.string.PrettyPrinter().singleLine()
    print(printer)
    return printer.toString()
  }
}
