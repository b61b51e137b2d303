/*
 * Carries a request to navigate to a project-view item, identified by an integer id, together with
 * a flag saying whether focus should move to it. The companion marshaller writes the id and then
 * the flag, and reads them back in that same order. Equality, hashing and printing use both
 * fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdProjectViewNavigation (
  val id: Int,
  val requestFocus: Boolean
) : IPrintable {

  companion object : IMarshaller<RdProjectViewNavigation> {
    override val _type: KClass<RdProjectViewNavigation> = RdProjectViewNavigation::class

    /**
     * The int must be read before the bool to match write, since write puts only these two bare
     * values into the buffer.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewNavigation  {
      val id = buffer.readInt()
      val requestFocus = buffer.readBool()
      return RdProjectViewNavigation(id, requestFocus)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewNavigation)  {
      buffer.writeInt(value.id)
      buffer.writeBool(value.requestFocus)
    }


  }
  //equality
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // The exact class must match, so subclass instances are never equal to this one.
    if (other == null || other::class != this::class) return false

    other as RdProjectViewNavigation

    if (id != other.id) return false
    if (requestFocus != other.requestFocus) return false

    return true
  }
  //hash code trivial
  override fun hashCode(): Int  {
    // For example, id 5 with requestFocus true gives (0*31+5)*31 + 1231 = 1386, because a true
    // Boolean hashes to 1231 on the JVM.
    var __r = 0
    __r = __r*31 + id.hashCode()
    __r = __r*31 + requestFocus.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Each field goes on its own indented line between the type name and the closing parenthesis.
    printer.println("RdProjectViewNavigation (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("requestFocus = "); requestFocus.print(printer); println()
    }
    printer.print(")")
  }
}
