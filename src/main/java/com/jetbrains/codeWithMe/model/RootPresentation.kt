/*
 * Holds optional presentation text, comment and location URL alongside the execution id passed up
 * to TestsModel. The companion marshaller writes and reads these fields in one fixed order.
 * Equals, hashCode and print all cover the same four fields, so a new field must be added to each
 * of them and to both marshaller methods.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RootPresentation (
  val presentation: String?,
  val comment: String?,
  val locationUrl: String?,
  executionId: Long
) : com.jetbrains.codeWithMe.model.TestsModel(executionId) {
  companion object : IMarshaller<RootPresentation> {
    override val _type: KClass<RootPresentation> = RootPresentation::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RootPresentation {
      // Reads in exactly the order write emits: the execution id first, then each string behind a
      // presence flag. Any change here must be mirrored in write.
      val executionId = buffer.readLong()
      // A false flag means null, and no string follows in the buffer.
      val presentation = if (buffer.readBoolean()) buffer.readString() else null
      val comment = if (buffer.readBoolean()) buffer.readString() else null
      val locationUrl = if (buffer.readBoolean()) buffer.readString() else null
      // The constructor takes executionId last, unlike the wire order.
      return RootPresentation(presentation, comment, locationUrl, executionId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RootPresentation)  {
      buffer.writeLong(value.executionId)
      buffer.writeNullable(value.presentation) { buffer.writeString(it) }
      buffer.writeNullable(value.comment) { buffer.writeString(it) }
      buffer.writeNullable(value.locationUrl) { buffer.writeString(it) }
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean  {
    if (this === other) return true
    // Compares exact classes, so a subclass instance never equals a RootPresentation.
    if (other == null || other::class != this::class) return false
    
    other as RootPresentation
    
    if (presentation != other.presentation) return false
    if (comment != other.comment) return false
    if (locationUrl != other.locationUrl) return false
    if (executionId != other.executionId) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int  {
    var __r = 0
    // Null fields contribute 0, so with all three strings null and executionId 0 the hash is 0.
    __r = __r*31 + (if (presentation != null) presentation.hashCode() else 0)
    __r = __r*31 + (if (comment != null) comment.hashCode() else 0)
    __r = __r*31 + (if (locationUrl != null) locationUrl.hashCode() else 0)
    __r = __r*31 + executionId.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RootPresentation (")
    printer.indent {
      print("presentation = "); presentation.print(printer); println()
      print("comment = "); comment.print(printer); println()
      print("locationUrl = "); locationUrl.print(printer); println()
      print("executionId = "); executionId.print(printer); println()
    }
    printer.print(")")
  }
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
