/*
 * Names a backend menu group and, optionally, the action to run on double-click, and sends both as
 * a string followed by a nullable string. Being a data class, two values with equal fields compare
 * equal, and print renders both fields.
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

data class BeBackendContextMenu (
  val backendMenuGroupId: String,
  val doubleClickActionId: String? = null
 ) : IPrintable {
  //companion
  
  companion object : IMarshaller<BeBackendContextMenu> {
    override val _type: KClass<BeBackendContextMenu> = BeBackendContextMenu::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBackendContextMenu  {
      val backendMenuGroupId = buffer.readString()
      // A leading boolean flags whether a string follows: true reads it, false yields null,
      // matching the writeNullable call in write.
      val doubleClickActionId = if (buffer.readBoolean()) buffer.readString() else null
      return BeBackendContextMenu(backendMenuGroupId, doubleClickActionId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBackendContextMenu) {
      buffer.writeString(value.backendMenuGroupId)
      // Writes the group id first, then the action id behind a presence flag, so read can tell an
      // absent id from an empty one.
      buffer.writeNullable(value.doubleClickActionId) { buffer.writeString(it) }
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("BeBackendContextMenu (")
    printer.indent {
      print("backendMenuGroupId = "); backendMenuGroupId.print(printer); println()
      print("doubleClickActionId = "); doubleClickActionId.print(printer); println()
    }
    printer.print(")")
  }
}
