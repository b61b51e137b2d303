package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal

/**
 * Control validated on a property of its own; it adds no members to BeControlWithValidation.
 */
abstract class BeControlWithValidationOnProperty (
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithValidation(_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible) {
  
  companion object : IAbstractDeclaration<BeControlWithValidationOnProperty> {
    /**
     * Reads the validation fields first, then the BeControl fields, in exactly this order. The
     * rest of the size-byte payload is kept raw for a subtype this side does not know.
     */
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControlWithValidationOnProperty  {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
      val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
      val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, stringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // For example, size 64 with 50 bytes consumed since objectStartPosition leaves 14 raw bytes.
      // A negative count makes ByteArray throw NegativeArraySizeException.
      val unknownBytes = ByteArray(objectStartPosition + size-buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      return BeControlWithValidationOnProperty_Unknown(_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible,unknownId, unknownBytes).withId(_id)
    }
    
    /**
     * Declared after the function but initialized with the companion object, so it is set before
     * readUnknownInstance can run.
     */
    private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
  }
}
