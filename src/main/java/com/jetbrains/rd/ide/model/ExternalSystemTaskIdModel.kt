/*
 * Identifies one external-system task by its project system id, task type and numeric id, and
 * carries it over the rd protocol. The companion reads and writes the three fields in one fixed
 * order. equals and hashCode are written out explicitly over those same three fields, so equal ids
 * always hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ExternalSystemTaskIdModel (
  val projectSystemId: String,
  val externalSystemTaskType: ExternalSystemTaskTypeModel,
  val id: Long
) : IPrintable {
  //companion
  
  companion object : IMarshaller<ExternalSystemTaskIdModel> {
    override val _type: KClass<ExternalSystemTaskIdModel> = ExternalSystemTaskIdModel::class
    
    /**
     * Reads a string, then the enum, then a long; this must mirror write exactly, or every field
     * after a mismatch is misread.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExternalSystemTaskIdModel  {
      val projectSystemId = buffer.readString()
      val externalSystemTaskType = buffer.readEnum<ExternalSystemTaskTypeModel>()
      val id = buffer.readLong()
      return ExternalSystemTaskIdModel(projectSystemId, externalSystemTaskType, id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExternalSystemTaskIdModel)  {
      buffer.writeString(value.projectSystemId)
      buffer.writeEnum(value.externalSystemTaskType)
      buffer.writeLong(value.id)
    }
    
    
  }
  //equals trait
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, not merely an instance of this type.
    if (other == null || other::class != this::class) return false
    
    other as ExternalSystemTaskIdModel
    
    if (projectSystemId != other.projectSystemId) return false
    if (externalSystemTaskType != other.externalSystemTaskType) return false
    if (id != other.id) return false
    
    return true
  }
  //hash code trait
  override fun hashCode(): Int {
    // Folding with 31 gives h(projectSystemId)*961 + h(type)*31 + h(id), wrapping on Int overflow;
    // a Long's hashCode combines its high and low 32 bits.
    var __r = 0
    __r = __r*31 + projectSystemId.hashCode()
    __r = __r*31 + externalSystemTaskType.hashCode()
    __r = __r*31 + id.hashCode()
    return __r
  }
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // Prints one field per indented line between the opening and closing parentheses.
    printer.println("ExternalSystemTaskIdModel (")
    printer.indent {
      print("projectSystemId = "); projectSystemId.print(printer); println()
      print("externalSystemTaskType = "); externalSystemTaskType.print(printer); println()
      print("id = "); id.print(printer); println()
    }
    printer.print(")")
  }
}
