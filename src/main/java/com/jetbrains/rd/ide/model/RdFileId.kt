/*
 * Abstract base for file identifiers sent over rd. Its companion turns the payload of a subtype
 * that this side does not know into an RdFileId_Unknown holding the raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class RdFileId : IPrintable {
  
  companion object : IAbstractDeclaration<RdFileId> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdFileId {
      val objectStartPosition = buffer.position
      // Position has not moved since objectStartPosition was taken, so the length works out to
      // size, and a size of 12 reads 12 raw bytes.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return RdFileId_Unknown(unknownId, unknownBytes)
    }
    
    
  }
}
