/*
 * Models one signature entry: a rich attributed signature block, an optional rich description, and
 * the argument index and deprecated and disabled flags passed up to SignatureItemModel. The
 * companion object is the marshaller. write emits the inherited fields first and then the two own
 * blocks, and read must take them back in that same order to rebuild the object. Equality, hashing
 * and pretty printing all use the same five fields, so two items with equal content compare and
 * hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RichTextRawSignatureItem(
  val signature: RichAttributedTextBlockModel,
  val description: RichTextBlockModel?,
  currentArgumentIdx: Int,
  isDeprecated: Boolean,
  isDisabled: Boolean
) : SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled) {
  //companion
  
  companion object : IMarshaller<RichTextRawSignatureItem> {
    override val _type: KClass<RichTextRawSignatureItem> = RichTextRawSignatureItem::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RichTextRawSignatureItem  {
      // The inherited fields come first, in the same order as write; reordering only one side
      // would misread every later field.
      val currentArgumentIdx = buffer.readInt()
      val isDeprecated = buffer.readBool()
      val isDisabled = buffer.readBool()
      val signature = RichAttributedTextBlockModel.read(ctx, buffer)
      // A leading boolean, written by writeNullable, tells whether a description follows; if it is
      // false the result is null and nothing more is read for this field.
      val description = if (buffer.readBoolean()) RichTextBlockModel.read(ctx, buffer) else null
      return RichTextRawSignatureItem(signature, description, currentArgumentIdx, isDeprecated, isDisabled)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RichTextRawSignatureItem)  {
      buffer.writeInt(value.currentArgumentIdx)
      buffer.writeBool(value.isDeprecated)
      buffer.writeBool(value.isDisabled)
      RichAttributedTextBlockModel.write(ctx, buffer, value.signature)
      buffer.writeNullable(value.description) { RichTextBlockModel.write(ctx, buffer, it) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Because the exact classes are compared, an instance of any subclass never equals an instance
    // of this class, even with identical fields.
    if (other == null || this::class != other::class) return false
    
    other as RichTextRawSignatureItem
    
    if (signature != other.signature) return false
    if (description != other.description) return false
    if (currentArgumentIdx != other.currentArgumentIdx) return false
    if (isDeprecated != other.isDeprecated) return false
    if (isDisabled != other.isDisabled) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + signature.hashCode()
    // For a null description the Kotlin nullable hashCode extension gives 0, so this step only
    // multiplies the running value by 31.
    __r = __r*31 + description.hashCode()
    __r = __r*31 + currentArgumentIdx.hashCode()
    __r = __r*31 + isDeprecated.hashCode()
    __r = __r*31 + isDisabled.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RichTextRawSignatureItem (")
    printer.indent {
      print("signature = "); signature.print(printer); println()
      print("description = "); description.print(printer); println()
      print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
      print("isDeprecated = "); isDeprecated.print(printer); println()
      print("isDisabled = "); isDisabled.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Renders through print with a single-line printer, so the nested blocks come out on one line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
