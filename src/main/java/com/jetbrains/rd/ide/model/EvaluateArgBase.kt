/*
 * Abstract base for argument types that hold an expression string, with a fallback that reads
 * instances of subtypes it does not recognize.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class EvaluateArgBase (
  val expression: String
) : IPrintable {
  companion object : IAbstractDeclaration<EvaluateArgBase> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): EvaluateArgBase  {
      val objectStartPosition = buffer.position
      val expression = buffer.readString()
      // size counts bytes from the start of the object, so the bytes after the expression are kept
      // raw; for example, start 100, size 20 and position 110 after the string give 10 bytes.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
      return EvaluateArgBase_Unknown(expression, unknownId, unknownBytes)
    }
    
  }
}
