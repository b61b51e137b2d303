/*
 * Abstract bindable base for solution descriptions. When a concrete type is not recognized, its
 * companion reads the id and keeps the rest of the payload as raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

abstract class RdSolutionDescription : RdBindableBase() {
  //companion
  
  companion object : IAbstractDeclaration<RdSolutionDescription> {
    
    
    
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdSolutionDescription  {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      // Size is counted from where the object starts, so the bytes the id consumed are subtracted;
      // for example start 100, size 40 and position 108 after the id leave 32 bytes.
      val bytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(bytes)
      return RdSolutionDescription_Unknown(unknownId,bytes).withId(_id)
    }
    
    
  }
}
