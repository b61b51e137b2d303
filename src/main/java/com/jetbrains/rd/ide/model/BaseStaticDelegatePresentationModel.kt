/*
 * Declares an abstract inlay presentation that wraps another one. Its companion reads unknown
 * subclasses by reading the wrapped presentation polymorphically and keeping the rest of the
 * object's bytes raw in an _Unknown instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class BaseStaticDelegatePresentationModel(
  val presentation: InlayPresentationModel
)  : InlayPresentationModel()  {
  companion object : IAbstractDeclaration<BaseStaticDelegatePresentationModel> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId:
        RdId, size: Int): BaseStaticDelegatePresentationModel {
      val objectStartPosition = buffer.position
      val presentation = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
      // For example, start 100, size 40 and position 120 after the presentation leave 20 raw
      // bytes.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return BaseStaticDelegatePresentationModel_Unknown(presentation, unknownId, unknownBytes)
    }
  }
  
}
