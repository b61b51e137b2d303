/*
 * Represents configurable component content that carries no data of its own. Only its rd id
 * crosses the wire, and read builds a fresh instance tagged with that id.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class EmptyConfigurableComponentContent : ConfigurableComponentContent() {
  companion object : IMarshaller<EmptyConfigurableComponentContent> {
    override val _type: KClass<EmptyConfigurableComponentContent> = EmptyConfigurableComponentContent::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EmptyConfigurableComponentContent {
      val _id = RdId.read(buffer)
      return EmptyConfigurableComponentContent().withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EmptyConfigurableComponentContent)  {
      value.rdid.write(buffer)
    }
  }
  /**
   * Returns a new empty instance, since there are no fields to copy.
   */
  override fun deepClone(): EmptyConfigurableComponentContent   {
    return EmptyConfigurableComponentContent()
  }
  /**
   * Prints an empty labelled block, keeping the same shape as content types that do have fields.
   */
  override fun print(printer: PrettyPrinter) {
    printer.println("EmptyConfigurableComponentContent (")
    printer.print(")")
  }
}
