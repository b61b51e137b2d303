/*
 * Implements an RdFileId identified only by a descriptor string. Its marshaller writes just that
 * string and reads it back into a new instance. The polymorphic type header is added and read by
 * the caller through writePolymorphic and readPolymorphic, not here. Equality needs the same
 * runtime class and an equal descriptor, and toString reuses the pretty printer in single-line
 * mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileIdInMem(
  val descriptor: String
) : RdFileId() {
  //companion
  
  companion object : IMarshaller<RdFileIdInMem> {
    override val _type: KClass<RdFileIdInMem> = RdFileIdInMem::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdInMem {
      val descriptor = buffer.readString()
      return RdFileIdInMem(descriptor)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdInMem) {
      buffer.writeString(value.descriptor)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // A class check instead of an is-check also rejects other RdFileId subtypes such as
    // RdFileId_Unknown.
    if (other == null || other::class != this::class) return false
    
    other as RdFileIdInMem
    
    if (descriptor != other.descriptor) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    __r = __r*31 + descriptor.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdFileIdInMem (")
    printer.indent {
      print("descriptor = "); descriptor.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * singleLine is set before print runs, so the layout that print would spread over several lines
   * comes out as one line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
