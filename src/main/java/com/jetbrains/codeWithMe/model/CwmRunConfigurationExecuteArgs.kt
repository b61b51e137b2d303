/*
 * Holds a single executor identifier as a value object and marshals it for the rd protocol. The
 * companion writes the string to a buffer and reads it back. print renders it as an indented,
 * labelled block.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CwmRunConfigurationExecuteArgs (
  val executorId: String
) : IPrintable {
  companion object : IMarshaller<CwmRunConfigurationExecuteArgs> {
    override val _type: KClass<CwmRunConfigurationExecuteArgs> = CwmRunConfigurationExecuteArgs::class
    
    /**
     * Reads exactly one string, matching the one string that write emits. Adding a field means
     * changing both methods in the same order.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CwmRunConfigurationExecuteArgs {
      val executorId = buffer.readString()
      return CwmRunConfigurationExecuteArgs(executorId)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CwmRunConfigurationExecuteArgs)  {
      buffer.writeString(value.executorId)
    }
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("CwmRunConfigurationExecuteArgs (")
    printer.indent {
      print("executorId = "); executorId.print(printer); println()
    }
    printer.print(")")
  }
}
