/*
 * Abstract base for a remotely synchronized control that has text and placeholder string
 * properties and optional left and right lists of buttons. It adds these on top of the validation
 * and state properties passed to its parent class. Each of the four own properties is registered
 * as a named bindable child. The companion rebuilds an instance of an unrecognized subtype by
 * reading every field in a fixed order. It keeps the leftover bytes in a
 * BeControlWithEditableText_Unknown.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty

public abstract class BeControlWithEditableText (
  protected val _text: RdProperty<String>,
  protected val _placeholder: RdProperty<String>,
  protected val _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
  protected val _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithValidationOnProperty(_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible)
 {
  
  
  public val text : IProperty<String> get()  = _text
  
  public val placeholder : IProperty<String> get()  = _placeholder
  
  public val leftActions : IOptProperty<List<BeAbstractButton>> get()  = _leftActions
  
  public val rightActions : IOptProperty<List<BeAbstractButton>> get()  = _rightActions
  init {
    // optimizeNested is set only on the two string properties; the button lists and the inherited
    // properties keep their default.
    _text.optimizeNested = true
    _placeholder.optimizeNested = true
  }
  
  /**
   * This runs after the init block above, so the text and placeholder properties are already
   * configured when they are registered under these fixed names.
   */
  init {
    bindableChildren.add("text" to _text)
    bindableChildren.add("placeholder" to _placeholder)
    bindableChildren.add("leftActions" to _leftActions)
    bindableChildren.add("rightActions" to _rightActions)
  }
  
  companion object : IAbstractDeclaration<BeControlWithEditableText> {
    /**
     * size is the byte length of the whole object, counted from the buffer position on entry. The
     * reads below must match the writer's order exactly: id, then the own fields, then the
     * inherited ones.
     */
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControlWithEditableText  {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
      val _rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
      val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
      val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
      val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // Whatever the known fields did not consume is kept. For example, with a start of 100, a
      // size of 60 and a position of 140 after the reads, this gives a 20-byte array.
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
      buffer.readByteArrayRaw(unknownBytes)
      val res = BeControlWithEditableText_Unknown(_text,_placeholder,_leftActions,_rightActions,_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible, unknownId, unknownBytes)
      // Applies the id read first, so the rebuilt object keeps the sender's identity.
      res.withId(_id)
      return res
    }
    
    
    /**
     * Each button in the list is read polymorphically through BeAbstractButton's declaration, so
     * subclasses of it can be decoded.
     */
    private val __BeAbstractButtonListSerializer = list(AbstractPolymorphic(BeAbstractButton))
    /**
     * Only the tooltip uses a nullable string; text, placeholder and controlId use the plain
     * String marshaller.
     */
    private val __StringNullableSerializer = nullable(FrameworkMarshallers.String)
  }
  
  
}
