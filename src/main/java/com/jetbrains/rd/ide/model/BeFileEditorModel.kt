/*
 * Declares an abstract file editor model whose content is a UI control, layered on the base
 * editor's provider, name and component lists. Its companion reads subclasses unknown to this side
 * field by field: id, content, provider, name, then top and bottom components. It keeps any
 * remaining bytes raw and builds an _Unknown instance that carries the id it read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty

abstract class BeFileEditorModel(
  val content: BeControl,
  provider: FileEditorProviderModel,
  _name: RdOptionalProperty<String>,
  _topComponents: RdList<BeControl>,
  _bottomComponents: RdList<BeControl>
)  : FileEditorModel(provider, _name, _topComponents, _bottomComponents)  {
  init { 
    bindableChildren.add("content" to content)
  }
  
  
  companion object : IAbstractDeclaration<BeFileEditorModel> {
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId:
        RdId, size: Int): BeFileEditorModel {
      val objectStartPosition = buffer.position
      // The id is read first, so the order of the following reads has to match the order in which
      // the fields were written.
      val _id = RdId.read(buffer)
      val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
      val provider = FileEditorProviderModel.read(ctx, buffer)
      val _name = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
      val _topComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
      val _bottomComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
      // Any bytes within size that the known fields did not consume are kept verbatim; none are
      // left means an empty array.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      // withId applies the id read at the start, so the rebuilt model keeps its protocol identity.
      return BeFileEditorModel_Unknown(content, provider, _name, _topComponents, _bottomComponents,
          unknownId, unknownBytes).withId(_id)
    }
    
    /**
     * Serializes the String values of the optional name property.
     */
    private val __StringSerializer = FrameworkMarshallers.String
    
  }
  
}
