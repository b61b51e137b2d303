/*
 * Serves as the common base for inlay presentation models. It also supplies the fallback for a
 * serialized subtype that is not recognised, capturing that subtype's bytes into an
 * InlayPresentationModel_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class InlayPresentationModel : IPrintable {
  companion object : IAbstractDeclaration<InlayPresentationModel> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): InlayPresentationModel   {
      val objectStartPosition = buffer.position
      // The position has not moved since objectStartPosition was taken, so the length works out to
      // size. For example, with position 40 and size 12, the array holds 12 bytes and reading
      // consumes exactly that object.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return InlayPresentationModel_Unknown(unknownId, unknownBytes)
    }
    
    
  }
  //pretty print
  override fun print(printer: PrettyPrinter)   {
    super.print(printer)
  }
}
