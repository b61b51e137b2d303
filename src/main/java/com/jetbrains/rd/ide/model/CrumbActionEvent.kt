/*
 * Holds the argument passed to CrumbAction's actionExecute call: an Int id, a String command, a
 * Long timestamp and an Int modifiers value. The marshaller writes the four fields in declaration
 * order (Int, String, Long, Int), and read must consume them in exactly that order. equals and
 * hashCode cover all four fields, so a decoded event equals the one that was written.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CrumbActionEvent (
  val id: Int,
  val command: String,
  val timestamp: Long,
  val modifiers: Int
) : IPrintable {
  //companion
  
  companion object : IMarshaller<CrumbActionEvent> {
    override val _type: KClass<CrumbActionEvent> = CrumbActionEvent::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CrumbActionEvent  {
      val id = buffer.readInt()
      val command = buffer.readString()
      val timestamp = buffer.readLong()
      val modifiers = buffer.readInt()
      return CrumbActionEvent(id, command, timestamp, modifiers)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CrumbActionEvent)  {
      buffer.writeInt(value.id)
      buffer.writeString(value.command)
      buffer.writeLong(value.timestamp)
      buffer.writeInt(value.modifiers)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if(this === other) return true
    // Runtime classes are compared exactly, so only another CrumbActionEvent with the same four
    // values counts as equal.
    if (other == null || other::class != this::class) return false
    
    other as CrumbActionEvent
    
    if (id != other.id) return false
    if (command != other.command) return false
    if (timestamp != other.timestamp) return false
    if (modifiers != other.modifiers) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Each step multiplies the running value by 31 and adds the next field's hash, so id ends up
    // weighted by 31^3. Int overflow simply wraps.
    var __r = 0
    __r = __r*31 + id.hashCode()
    __r = __r*31 + command.hashCode()
    __r = __r*31 + timestamp.hashCode()
    __r = __r*31 + modifiers.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // This indented multi-line layout is what PrettyPrinter users see. toString is not overridden
    // in this class, so the data class's generated toString still applies.
    printer.println("CrumbActionEvent (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("command = "); command.print(printer); println()
      print("timestamp = "); timestamp.print(printer); println()
      print("modifiers = "); modifiers.print(printer); println()
    }
    printer.print(")")
  }
}
