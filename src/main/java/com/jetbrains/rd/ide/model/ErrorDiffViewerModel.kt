/*
 * Describes a diff viewer that shows only an error message. Its marshaller writes the object's
 * RdId and then the message. Read restores both in that order and reattaches the id with withId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ErrorDiffViewerModel (
  val message: String
) : DiffViewerModel()
{
  companion object : IMarshaller<ErrorDiffViewerModel> {
    override val _type: KClass<ErrorDiffViewerModel> = ErrorDiffViewerModel::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ErrorDiffViewerModel  {
      val _id = RdId.read(buffer)
      val message = buffer.readString()
      return ErrorDiffViewerModel(message).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ErrorDiffViewerModel)  {
      // The id goes before the message, which is the order read expects.
      value.rdid.write(buffer)
      buffer.writeString(value.message)
    }
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("ErrorDiffViewerModel (")
    printer.indent {
      print("message = "); message.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): ErrorDiffViewerModel   {
    // The clone copies only the message, and unlike read it attaches no id.
    return ErrorDiffViewerModel(message)
  }
}
