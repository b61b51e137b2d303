/*
 * Declares the abstract base for controls that carry validation state: a validation result and
 * style, a handledByParent flag and a revalidate signal, on top of the BeControl members. Its
 * companion decodes objects whose concrete subtype is not recognized. It reads the id and the nine
 * known members in a fixed order and captures any remaining bytes into a
 * BeControlWithValidation_Unknown. The init block registers the four validation members as named
 * bindable children, and the public getters expose them through read-only reactive interfaces.
 */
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
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal

abstract class BeControlWithValidation (
  protected val _validationResult: RdOptionalProperty<ValidationResult>,
  protected val _validationStyle: RdOptionalProperty<ValidationStyle>,
  protected val _handledByParent: RdProperty<Boolean>,
  protected val _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled,_controlId,_tooltip,_focus,_visible) {
  //companion
  
  companion object : IAbstractDeclaration<BeControlWithValidation> {
    /**
     * size is the object's byte length counted from objectStartPosition, so after the known
     * members the remainder is objectStartPosition + size - position. For example, start 100, size
     * 60 and position 140 give a 20-byte array. The members must be read in exactly the order the
     * writer emitted them, or every later field is misread.
     */
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControlWithValidation  {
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
      val unknownBytes = ByteArray(objectStartPosition + size-buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      // withId attaches the id read first from the buffer to the new instance before it is
      // returned.
      return BeControlWithValidation_Unknown(_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible,unknownId, unknownBytes).withId(_id)
    }
    
    
    private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
    
    
  }
  //fields
  val validationResult: IOptProperty<ValidationResult> get() = _validationResult
  val validationStyle: IOptProperty<ValidationStyle> get() = _validationStyle
  val handledByParent: IProperty<Boolean> get() = _handledByParent
  val revalidate: ISignal<ValidationTrigger> get() = _revalidate
  
  //initializer
  init {
    // Only validationStyle and handledByParent get optimizeNested set; validationResult and
    // revalidate keep their default.
    _validationStyle.optimizeNested = true
    _handledByParent.optimizeNested = true
    
    // Each validation member is added under its property name, in declaration order, next to the
    // children the BeControl base registers.
    bindableChildren.add("validationResult" to _validationResult)
    bindableChildren.add("validationStyle" to _validationStyle)
    bindableChildren.add("handledByParent" to _handledByParent)
    bindableChildren.add("revalidate" to _revalidate)
  }
}
