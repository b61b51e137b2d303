/*
 * Abstract bindable base for a way of opening a solution. It carries a polymorphic description and
 * a restorePackages flag. For an unrecognized concrete type, the companion reads the id and these
 * two known fields, then keeps any trailing bytes in an unknown instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool

abstract class RdSolutionOpenStrategy (
  val description: RdSolutionDescription,
  val restorePackages: Boolean
) : RdBindableBase() {
  //companion
  
  companion object : IAbstractDeclaration<RdSolutionOpenStrategy> {
    
    
    
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdSolutionOpenStrategy  {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      // Passing RdSolutionDescription's companion as the declaration lets an unrecognized
      // description type be handled by that companion's readUnknownInstance.
      val description = ctx.serializers.readPolymorphic<RdSolutionDescription>(ctx, buffer, RdSolutionDescription)
      val restorePackages = buffer.readBool()
      // Only what follows the known fields within size is kept raw.
      val bytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(bytes)
      return RdSolutionOpenStrategy_Unknown(description,restorePackages,unknownId,bytes).withId(_id)
    }
    
    
  }
  //initializer
  init {
    // Registering description as a bindable child ties its binding to this object's.
    bindableChildren.add("description" to description)
  }
}
