/*
 * Carries a quick-documentation entry (rich description text plus an optional display name and
 * element id) and converts it to and from a buffer. The companion's read must take fields in the
 * same order that write emits them: the description first, then each nullable string. Equality,
 * hashing and pretty printing all cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class QuickDocElementInfo (
  val descriptionHtml: RichAttributedTextModel,
  val presentableName: String?,
  val elementId: String?
)
: IPrintable {
  //companion
  
  companion object : IMarshaller<QuickDocElementInfo> {
    override val _type: KClass<QuickDocElementInfo> = QuickDocElementInfo::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): QuickDocElementInfo {
      val descriptionHtml = RichAttributedTextModel.read(ctx, buffer)
      // A boolean flag comes first for each nullable field. A string is read only when the flag is
      // true; otherwise the field is null and nothing more is consumed.
      val presentableName = if (buffer.readBoolean()) buffer.readString() else null
      val elementId = if (buffer.readBoolean()) buffer.readString() else null
      return QuickDocElementInfo(descriptionHtml, presentableName, elementId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: QuickDocElementInfo)  {
      // This order mirrors read exactly. Swapping two writes would make the reader take one
      // field's bytes as another's.
      RichAttributedTextModel.write(ctx, buffer, value.descriptionHtml)
      buffer.writeNullable(value.presentableName) { buffer.writeString(it) }
      buffer.writeNullable(value.elementId) { buffer.writeString(it) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false
    
    other as QuickDocElementInfo
    
    if (descriptionHtml != other.descriptionHtml) return false
    if (presentableName != other.presentableName) return false
    if (elementId != other.elementId) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Fields are combined with the usual multiply-by-31 step, and a null string adds 0. For
    // example, with both strings null the result is descriptionHtml.hashCode() times 961, wrapping
    // on Int overflow.
    var __r = 0
    __r = __r*31 + descriptionHtml.hashCode()
    __r = __r*31 + if (presentableName != null) presentableName.hashCode() else 0
    __r = __r*31 + if (elementId != null) elementId.hashCode() else 0
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("QuickDocElementInfo (")
    // Inside the indent block, bare print and println calls go to the printer, which puts each
    // field on its own indented line.
    printer.indent {
      print("descriptionHtml = "); descriptionHtml.print(printer); println()
      print("presentableName = "); presentableName.print(printer); println()
      print("elementId = "); elementId.print(printer); println()
    }
    printer.print(")")
  }
}
