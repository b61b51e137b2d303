/*
 * Identifies one editor inside a composite by pairing an RdFileEditorCompositeId with a provider
 * string and a second index of its own. The marshaller inlines the composite's fields by calling
 * that companion's read and write directly, then appends providerId and index, and both sides must
 * keep this order. Equality and hashing cover all three fields, so two ids that differ only in
 * their index are distinct.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileEditorId(
  val compositeId: RdFileEditorCompositeId,
  val providerId: String,
  val index: Int 
 ) : IPrintable {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as RdFileEditorId
    
    if (compositeId != other.compositeId) return false
    if (providerId != other.providerId) return false
    if (index != other.index) return false
    
    return true
  }
  override fun hashCode(): Int {
    var __r = 0
    // compositeId.hashCode already folds in the composite's file id, client string and index, so
    // every nested value affects this hash.
    __r = __r*31 + compositeId.hashCode()
    __r = __r*31 + providerId.hashCode()
    __r = __r*31 + index.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("RdFileEditorId (")
    printer.indent {
      print("compositeId = "); compositeId.print(printer); println()
      print("providerId = "); providerId.print(printer); println()
      print("index = "); index.print(printer); println()
    }
    printer.print(")")
  }
  companion object : IMarshaller<RdFileEditorId> {
    override val _type: KClass<RdFileEditorId> = RdFileEditorId::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileEditorId {
      // A direct call with no polymorphic header is enough because the composite is a final data
      // class, and write below stores it the same way.
      val compositeId = RdFileEditorCompositeId.read(ctx, buffer)
      val providerId = buffer.readString()
      val index = buffer.readInt()
      return RdFileEditorId(compositeId, providerId, index)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorId) {
      RdFileEditorCompositeId.write(ctx, buffer, value.compositeId)
      buffer.writeString(value.providerId)
      buffer.writeInt(value.index)
    }
    
    
  }
}
