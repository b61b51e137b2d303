/*
 * Holds a list of button view models as a bindable rd node, with pretty-printing, deep cloning and
 * a companion marshaller. The marshaller writes the node's RdId and then the list, and reads them
 * back in the same order, attaching the id with withId.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ButtonCollection (
  val buttons: List<RdButtonViewModel>
) : com.jetbrains.rd.framework.base.RdBindableBase() {
  
  
  init {
    // Registers the list as a named bindable child so that binding this node also covers the
    // buttons.
    bindableChildren.add("buttons" to buttons)
  }
  
  
  
  
  
  
  override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter) {
    printer.println("ButtonCollection (")
    printer.indent {
      print("buttons = "); buttons.print(printer); println()
    }
    printer.print(")")
  }
  override fun deepClone(): ButtonCollection   {
    return ButtonCollection(
      buttons.deepClonePolymorphic()
    )
  }
  companion object : com.jetbrains.rd.framework.IMarshaller<ButtonCollection> {
    override val _type: KClass<ButtonCollection> = ButtonCollection::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer): ButtonCollection  {
      // The id is read first because write emits rdid before the list, so changing one order
      // without the other misaligns the buffer.
      val _id = RdId.read(buffer)
      val buttons = buffer.readList { RdButtonViewModel.read(ctx, buffer) }
      return ButtonCollection(buttons).withId(_id)
    }
    
    override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer, value: ButtonCollection)  {
      value.rdid.write(buffer)
      buffer.writeList(value.buttons) { v -> RdButtonViewModel.write(ctx, buffer, v) }
    }
    
    
  }
}
