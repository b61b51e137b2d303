/*
 * Holds a signature item whose content is raw HTML text, along with the index, deprecated and
 * disabled flags inherited from SignatureItemModel. Its marshaller writes the three inherited
 * fields first and the HTML text last, even though the constructor takes the text first. The text
 * goes through the intern scope machinery, so repeated strings can be sent more compactly.
 * Equality and hashing cover both the inherited fields and the text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The three inherited values are passed straight to the base class, and only htmlText is stored
 * here.
 */
class HtmlRawSignatureItem (
  val htmlText: String,
  currentArgumentIdx: Int,
  isDeprecated: Boolean,
  isDisabled: Boolean
) : SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled)
{
  //companion
  
  companion object : IMarshaller<HtmlRawSignatureItem> {
    override val _type: KClass<HtmlRawSignatureItem> = HtmlRawSignatureItem::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HtmlRawSignatureItem  {
      // The inherited fields come first on the wire, and the text comes last.
      val currentArgumentIdx = buffer.readInt()
      val isDeprecated = buffer.readBool()
      val isDisabled = buffer.readBool()
      // interned through the "ParameterInfoInternScope" root when present, plain string otherwise
      val htmlText = ctx.readInterned(buffer, "ParameterInfoInternScope") { _, _ -> buffer.readString() }
      return HtmlRawSignatureItem(htmlText, currentArgumentIdx, isDeprecated, isDisabled)
    }
    
    /**
     * Mirrors read exactly: int, then two booleans, then the text through the same named intern
     * scope.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HtmlRawSignatureItem)  {
      buffer.writeInt(value.currentArgumentIdx)
      buffer.writeBool(value.isDeprecated)
      buffer.writeBool(value.isDisabled)
      ctx.writeInterned(buffer, value.htmlText, "ParameterInfoInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Matches the exact runtime class, so other SignatureItemModel subclasses never compare equal.
    if (other?.javaClass != javaClass) return false
    
    other as HtmlRawSignatureItem
    
    if (htmlText != other.htmlText) return false
    if (currentArgumentIdx != other.currentArgumentIdx) return false
    if (isDeprecated != other.isDeprecated) return false
    if (isDisabled != other.isDisabled) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    // Hashes the text first, then the inherited fields. For example, "a", 1, false, false gives
    // 97, then 3008, then 94485, then 2930272.
    var __r = 0
    __r = __r*31 + htmlText.hashCode()
    __r = __r*31 + currentArgumentIdx.hashCode()
    __r = __r*31 + isDeprecated.hashCode()
    __r = __r*31 + isDisabled.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Lists the text first, following constructor order rather than wire order.
    printer.println("HtmlRawSignatureItem (") 
    printer.indent { 
      print("htmlText = "); htmlText.print(printer); println()
      print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
      print("isDeprecated = "); isDeprecated.print(printer); println()
      print("isDisabled = "); isDisabled.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Single-line mode flattens the multi-line layout from print into one string.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
