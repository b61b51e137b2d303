/*
 * Holds the action id and text of a hover tooltip as a bindable protocol entity with its own RdId.
 * Its marshaller writes the id before the two strings, and read restores that id onto the new
 * instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class HoverTooltip (
  val actionId: String,
  val text: String
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<HoverTooltip> {
    /**
     * Lets the serializer registry map this marshaller to the concrete class it produces.
     */
    override val _type: KClass<HoverTooltip> = HoverTooltip::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HoverTooltip  {
      // Reads the id first because write emits it before the strings.
      val _id = RdId.read(buffer)
      val actionId = buffer.readString()
      val text = buffer.readString()
      // Attaches the id read from the wire, so the rebuilt object keeps the sender's identity.
      return HoverTooltip(actionId, text).withId(_id) as HoverTooltip
    }
    
    /**
     * Writes the current rdid, then both strings, in the order read expects.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HoverTooltip)  {
      value.rdid.write(buffer)
      buffer.writeString(value.actionId)
      buffer.writeString(value.text)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("HoverTooltip (") 
    printer.indent { 
      print("actionId = "); actionId.print(printer); println()
      print("text = "); text.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): HoverTooltip   {
    // Copies only the two strings, so the clone gets no id from this instance.
    return HoverTooltip(
      actionId,
      text
    )
  }
}
