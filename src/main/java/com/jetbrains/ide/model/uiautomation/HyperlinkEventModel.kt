/*
 * Carries a hyperlink event's optional url and description across the rd protocol and
 * pretty-prints it. The companion object acts as the marshaller, so read must consume fields in
 * the order write emits them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HyperlinkEventModel (
  val url: String?,
  val description: String?
 ) : IPrintable {
  
  companion object : IMarshaller<HyperlinkEventModel> {
    override val _type: KClass<HyperlinkEventModel> = HyperlinkEventModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkEventModel  {
      // Each field is preceded by a boolean presence flag; false yields null without reading a
      // string.
      val url = if (buffer.readBoolean()) buffer.readString() else null
      val description = if (buffer.readBoolean()) buffer.readString() else null
      return HyperlinkEventModel(url, description)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkEventModel)  {
      // Field order must match read: url first, then description.
      buffer.writeNullable(value.url) { buffer.writeString(it) }
      buffer.writeNullable(value.description) { buffer.writeString(it) }
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("HyperlinkEventModel (")
    printer.indent {
      print("url = "); url.print(printer); println()
      print("description = "); description.print(printer); println()
    }
    // The closing parenthesis sits outside the indent block, so it lines up with the opening line.
    printer.print(")")
  }
}
