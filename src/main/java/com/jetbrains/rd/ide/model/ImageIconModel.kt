/*
 * Defines an icon model that wraps an ImageIconInternWrapper. Its marshaller routes the whole
 * wrapper through the context's "Protocol" intern table and delegates the wrapper's fields to that
 * wrapper's own marshaller. Equality, hashing and printing all delegate to the wrapper.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ImageIconModel(
  val wrapper: ImageIconInternWrapper
) : IconModel() {
  //companion
  
  companion object : IMarshaller<ImageIconModel> {
    override val _type: KClass<ImageIconModel> = ImageIconModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconModel {
        // The wrapper is interned under "Protocol", and its path is interned again inside
        // ImageIconInternWrapper.read under the same key. Read must keep this nesting identical to
        // write.
        val wrapper = ctx.readInterned(buffer, "Protocol") { _, _ -> ImageIconInternWrapper.read(ctx, buffer) }
      return ImageIconModel(wrapper)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconModel)  {
        // Uses the same "Protocol" key as read. The lambda encodes the wrapper through its own
        // marshaller.
        ctx.writeInterned(buffer, value.wrapper, "Protocol") { _, _, internedValue -> ImageIconInternWrapper.write(ctx, buffer, internedValue) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false
    
    other as ImageIconModel
    
    // Wrapper equality compares identity only, so two models whose wrappers share an identity are
    // equal even if their paths differ.
    if (wrapper != other.wrapper) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    __r = __r*31 + wrapper.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("ImageIconModel (")
    printer.indent {
      print("wrapper = "); wrapper.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Builds the text from print with a single-line printer, so it nests the wrapper's own printed
   * form.
   */
  override fun toString(): String = PrettyPrinter().singleLine().also { print(it) }.toString()
}
