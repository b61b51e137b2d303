/*
 * Serves as the abstract base for popup menu models, and its companion handles payloads whose
 * concrete subtype is not known on this side.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.withId

abstract class IRdPopupMenuModel (
  
) : com.jetbrains.rd.framework.base.RdBindableBase() {
  companion object : com.jetbrains.rd.framework.IAbstractDeclaration<IRdPopupMenuModel> {
    // Keeps the raw bytes of an instance whose concrete type is not known here
    override fun readUnknownInstance(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): IRdPopupMenuModel   {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      // size is measured from objectStartPosition, so the bytes the id took are subtracted: with
      // size 20 and an id read that moved the position by 8, 12 bytes are copied.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return IRdPopupMenuModel_Unknown(unknownId, unknownBytes).withId(_id)
    }
    
  }
}
