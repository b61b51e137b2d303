/*
 * Describes a popup item made of an optional icon and a rich-text title, both fixed at
 * construction. The companion marshaller writes the entity id, then the icon, then the title, and
 * read consumes them in that same order before reattaching the id with withId. The print and
 * deepClone methods reuse the two fields as they are.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPresentableItemViewModel (
  val icon: IconModel?,
  val title: RichTextModel
) : ProtoViewModel()  {
  //companion
  
  companion object : IMarshaller<RdPresentableItemViewModel> {
    override val _type: KClass<RdPresentableItemViewModel> = RdPresentableItemViewModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPresentableItemViewModel  {
      val _id = RdId.read(buffer)
      // readNullable first reads a presence marker; when one is present, the concrete IconModel
      // subtype is chosen through ctx.serializers, matching writePolymorphic in write.
      val icon = buffer.readNullable{ ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
      val title = RichTextModel.read(ctx, buffer)
      val _res = RdPresentableItemViewModel(icon, title)
      // Reattaches the id read first, so the rebuilt object carries the sender's rdid.
      _res.withId(_id)
      return _res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPresentableItemViewModel)  {
      value.rdid.write(buffer)
      buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      RichTextModel.write(ctx, buffer, value.title)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdPresentableItemViewModel (")
    printer.indent {
      print("icon = "); icon.print(printer); println()
      print("title = "); title.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdPresentableItemViewModel  {
    // The clone shares the icon and title references and is built without calling withId.
    return RdPresentableItemViewModel(
      icon,
      title
    )
  }
}
