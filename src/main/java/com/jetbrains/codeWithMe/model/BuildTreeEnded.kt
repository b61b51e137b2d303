/*
 * Carries a tests-model event made of a single execution id. The marshaller reads and writes that
 * one Long, and equality, hashing and printing are all based on it.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.reflect.KClass

class BuildTreeEnded (executionId: Long) : TestsModel(executionId) {
  //companion
  
  companion object : IMarshaller<BuildTreeEnded> {
    override val _type: KClass<BuildTreeEnded> = BuildTreeEnded::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BuildTreeEnded  {
      val executionId = buffer.readLong()
      return BuildTreeEnded(executionId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BuildTreeEnded)  {
      buffer.writeLong(value.executionId)
    }
    
    
  }
  //equals
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Requires an exact class match, so an instance of a subclass with the same executionId is not
    // equal.
    if (other == null || other::class != this::class) return false
    
    other as BuildTreeEnded
    
    if (executionId != other.executionId) return false
    
    return true
  }
  //hash code
  override fun hashCode(): Int  {
    var __r = 0
    // Starts from 0, so the result is just the Long hash; for example, executionId 7 gives 0*31 +
    // 7 = 7.
    __r = __r*31 + executionId.hashCode()
    return __r
  }
  override fun print(printer: PrettyPrinter)  {
    printer.println("BuildTreeEnded (")
    printer.indent {
      print("executionId = "); executionId.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Reuses print with a single-line PrettyPrinter, so toString lists the same field as print.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
