/*
 * Holds the identity of one file editor composite as a file id, a client string and an index, and
 * moves it over the rd protocol. The companion marshaller writes fileId polymorphically, so its
 * concrete RdFileId subtype travels with it, then the string and the int. read must consume the
 * fields in exactly that order. Equality and hashing cover all three fields, and print gives an
 * indented multi-line form.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileEditorCompositeId(
  val fileId: RdFileId,
  val clientId: String,
  val index: Int 
 ) : IPrintable {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false
    
    other as RdFileEditorCompositeId
    
    if (fileId != other.fileId) return false
    if (clientId != other.clientId) return false
    if (index != other.index) return false
    
    return true
  }
  override fun hashCode(): Int {
    var __r = 0
    // Field hashes are folded left to right with multiplier 31, so field order affects the result.
    __r = __r*31 + fileId.hashCode()
    __r = __r*31 + clientId.hashCode()
    __r = __r*31 + index.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("RdFileEditorCompositeId (")
    printer.indent {
      print("fileId = "); fileId.print(printer); println()
      print("clientId = "); clientId.print(printer); println()
      print("index = "); index.print(printer); println()
    }
    printer.print(")")
  }
  companion object : IMarshaller<RdFileEditorCompositeId> {
    override val _type: KClass<RdFileEditorCompositeId> = RdFileEditorCompositeId::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileEditorCompositeId {
      // RdFileId's companion is passed as the abstract declaration, so a type id that this side
      // has not registered ends in its readUnknownInstance.
      val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) 
      val clientId = buffer.readString()
      val index = buffer.readInt()
      return RdFileEditorCompositeId(fileId, clientId, index)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorCompositeId) {
      ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
      buffer.writeString(value.clientId)
      buffer.writeInt(value.index)
    }
    
    
  }
}
