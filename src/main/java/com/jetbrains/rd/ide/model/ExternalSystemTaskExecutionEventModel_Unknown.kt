/*
 * Holds an external-system task execution event together with an RdId and a raw byte payload that
 * no known subtype accounts for. The companion marshaller can only write such an instance: it
 * emits the three base fields and then the retained bytes, and refuses to read. Equality, hashing
 * and printing look only at the three base fields, never at unknownId or unknownBytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ExternalSystemTaskExecutionEventModel_Unknown (
  eventId: String,
  parentEventId: String?,
  description: OperationDescriptorModel,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : ExternalSystemTaskExecutionEventModel(eventId, parentEventId, description), IUnknownInstance {
  
  
  //companion
  
  companion object : IMarshaller<ExternalSystemTaskExecutionEventModel_Unknown> {
    override val _type: KClass<ExternalSystemTaskExecutionEventModel_Unknown> = ExternalSystemTaskExecutionEventModel_Unknown::class
    
    /**
     * Throws on every call, so instances of this class have to be constructed directly rather than
     * obtained through this marshaller.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemTaskExecutionEventModel_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
    
    /**
     * Writes eventId, a nullable parentEventId, description and then the retained bytes in that
     * order; unknownId itself is not written here.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemTaskExecutionEventModel_Unknown) {
      buffer.writeString(value.eventId)
      buffer.writeNullable(value.parentEventId) { buffer.writeString(it) }
      OperationDescriptorModel.write(ctx, buffer, value.description)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
  }
  
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Compares exact runtime classes, so a known subtype with identical base fields never equals
    // this one.
    if (other == null || other::class != this::class) return false
    
    other as ExternalSystemTaskExecutionEventModel_Unknown
    
    // Two instances that differ only in unknownId or unknownBytes compare equal.
    if (eventId != other.eventId) return false
    if (parentEventId != other.parentEventId) return false
    if (description != other.description) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    var __r = 0
    __r = __r*31 + eventId.hashCode()
    __r = __r*31 + if (parentEventId != null) parentEventId.hashCode() else 0
    __r = __r*31 + description.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("ExternalSystemTaskExecutionEventModel_Unknown (")
    printer.indent {
      print("eventId = "); eventId.print(printer); println()
      print("parentEventId = "); parentEventId.print(printer); println()
      print("description = "); description.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Uses a single-line printer, so the indented layout from print collapses onto one line.
   */
  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
