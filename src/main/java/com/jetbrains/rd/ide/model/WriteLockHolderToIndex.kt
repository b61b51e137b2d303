/*
 * Serializable value pairing a name with an integer index. When the serialization context has a
 * "Protocol" intern root, the name travels as an intern id, followed by the full string only when
 * that id is invalid. Without that root, the name is always a plain string. The index follows as
 * an int in both cases. Reader and writer must both see the same root, or the stream is misread.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.InternId
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class WriteLockHolderToIndex (
  val name: String,
  val index: Int
) : IPrintable {
  //companion
  
  companion object : IMarshaller<WriteLockHolderToIndex> {
    override val _type: KClass<WriteLockHolderToIndex> = WriteLockHolderToIndex::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WriteLockHolderToIndex  {
      // With the root present, an intern id is always read first; an invalid id means the string
      // follows inline, mirroring write.
      val name = ctx.internRoots["Protocol"]?.let {
            val internId = buffer.readInternId()
            if (internId.isValid) it.unIntern<String>(internId) as String else buffer.readString()
          } ?: buffer.readString()
      val index = buffer.readInt()
      return WriteLockHolderToIndex(name, index)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WriteLockHolderToIndex)  {
      ctx.internRoots["Protocol"]?.let {
            // The string is written only when interning yields an invalid id, so a valid id on its
            // own identifies the name to the reader.
            val internId = it.intern(value.name)
            buffer.writeInternId(internId)
            if (!internId.isValid) {
              buffer.writeString(value.name)
            }
          } ?: run { buffer.writeString(value.name) }
      buffer.writeInt(value.index)
    }
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    // These explicit equals and hashCode replace the data-class versions but compare the same two
    // fields.
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as WriteLockHolderToIndex
    
    if (name != other.name) return false
    if (index != other.index) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // For name "a" (hash 97) and index 2 the result is 97*31+2 = 3009.
    var __r = 0
    __r = __r*31 + name.hashCode()
    __r = __r*31 + index.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("WriteLockHolderToIndex (")
    printer.indent {
      print("name = "); name.print(printer); println()
      print("index = "); index.print(printer); println()
    }
    printer.print(")")
  }
}
