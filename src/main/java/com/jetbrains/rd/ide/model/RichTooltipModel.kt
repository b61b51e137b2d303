/*
 * Wraps a rich attributed text model as a TooltipModel subtype. The companion marshaller writes
 * only the wrapped text, and read rebuilds the tooltip from it, so the wire form is exactly that
 * of RichAttributedTextModel. Equality and hashing depend on that single field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RichTooltipModel(
  val richText: RichAttributedTextModel
) : TooltipModel() {
  //companion
  
  companion object : IMarshaller<RichTooltipModel> {
    override val _type: KClass<RichTooltipModel> = RichTooltipModel::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTooltipModel  {
      // The text is read directly through RichAttributedTextModel with no type tag, so the sender
      // must have used the matching write.
      val richText = RichAttributedTextModel.read(ctx, buffer)
      return RichTooltipModel(richText)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTooltipModel)  {
      RichAttributedTextModel.write(ctx, buffer, value.richText)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    
    other as RichTooltipModel
    
    if (richText != other.richText) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Starting from 0, the result is 0*31 plus the text's hash, which equals richText.hashCode().
    __r = __r*31 + richText.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RichTooltipModel (")
    printer.indent {
      print("richText = "); richText.print(printer); println()
    }
    printer.print(")")
  }
  
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
