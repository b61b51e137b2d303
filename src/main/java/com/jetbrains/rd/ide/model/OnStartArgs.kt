/*
 * Holds the execution name, task names and task id for a start notification, and moves them to and
 * from an rd buffer through the companion marshaller. The companion writes the id first, then the
 * name, then the list. read must consume them in that same order, or every later field is misread.
 * Equality, hashing and printing cover all three values, so two instances are equal exactly when
 * their name, list contents and id match.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.readList

class OnStartArgs (
  val executionName: kotlin.String,
  val taskNames: List<kotlin.String>,
  id: ExternalSystemTaskIdModel
) : ExternalSystemIdHolder(id) {
  
  companion object : IMarshaller<OnStartArgs> {
    override val _type: KClass<OnStartArgs> = OnStartArgs::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnStartArgs  {
      // The id is read before this class's own fields because write emits it first; swapping these
      // steps would shift every following read.
      val id = ExternalSystemTaskIdModel.read(ctx, buffer)
      val executionName = buffer.readString()
      // The list is read one string at a time, and an empty list round-trips as an empty list.
      val taskNames = buffer.readList { buffer.readString() }
      return OnStartArgs(executionName, taskNames, id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnStartArgs)  {
      ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
      buffer.writeString(value.executionName)
      buffer.writeList(value.taskNames) { v -> buffer.writeString(v) }
    }
    
    
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Because the exact classes are compared, an instance of any subclass never equals an instance
    // of this class.
    if (other == null || other::class != this::class) return false
    
    other as OnStartArgs
    
    if (executionName != other.executionName) return false
    if (taskNames != other.taskNames) return false
    if (id != other.id) return false
    
    return true
  }
  override fun hashCode(): Int  {
    var __r = 0
    __r = __r*31 + executionName.hashCode()
    __r = __r*31 + taskNames.hashCode()
    __r = __r*31 + id.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter)  {
    printer.println("OnStartArgs (")
    printer.indent {
      print("executionName = "); executionName.print(printer); println()
      print("taskNames = "); taskNames.print(printer); println()
      print("id = "); id.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
