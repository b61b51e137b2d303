/*
 * Represents a BeControlWithEditableText whose concrete subtype id was not recognized. It keeps
 * the thirteen reactive members the base type defines, plus the unrecognized id and the leftover
 * bytes. Instances are built either by the primary constructor from members that were already
 * read, or by the secondary constructor, which gives every member a default value. The companion
 * marshaller only writes: it emits the id, the members in a fixed order and then the raw leftover
 * bytes, while reading throws. deepClone and print walk the same thirteen members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * unknownId is exposed through IUnknownInstance. unknownBytes holds whatever followed the known
 * members in the serialized object and is kept so it can be written back unchanged.
 */
class BeControlWithEditableText_Unknown (
  _text: RdProperty<String>,
  _placeholder: RdProperty<String>,
  _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
  _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : BeControlWithEditableText(_text,_placeholder,_leftActions,_rightActions,_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible), IUnknownInstance {
  /**
   * Each reactive member is cloned through deepClonePolymorphic, but unknownId and the
   * unknownBytes array are passed as the same references, so the clone and the original share one
   * byte array.
   */
  override fun deepClone(): BeControlWithEditableText_Unknown   {
    return BeControlWithEditableText_Unknown(
      _text.deepClonePolymorphic(),
      _placeholder.deepClonePolymorphic(),
      _leftActions.deepClonePolymorphic(),
      _rightActions.deepClonePolymorphic(),
      _validationResult.deepClonePolymorphic(),
      _validationStyle.deepClonePolymorphic(),
      _handledByParent.deepClonePolymorphic(),
      _revalidate.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic(),
      unknownId,
      unknownBytes
    )
  }
  //companion
  
  companion object : IMarshaller<BeControlWithEditableText_Unknown> {
    override val _type: KClass<BeControlWithEditableText_Unknown> = BeControlWithEditableText_Unknown::class
    
    /**
     * Always throws NotImplementedError, so instances of this type come from a constructor, never
     * from this method.
     */
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlWithEditableText_Unknown  {
      // read can not be invoked for UnknownInstance
      throw  NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    /**
     * Writes the rd id first, then the members in the listed order, then unknownBytes with no
     * length prefix. A reader has to consume the fields in exactly this order, and the raw tail
     * depends on the enclosing frame's size to know where the object ends.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlWithEditableText_Unknown) {
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._text)
      RdProperty.write(ctx, buffer, value._placeholder)
      RdOptionalProperty.write(ctx, buffer, value._leftActions)
      RdOptionalProperty.write(ctx, buffer, value._rightActions)
      RdOptionalProperty.write(ctx, buffer, value._validationResult)
      RdOptionalProperty.write(ctx, buffer, value._validationStyle)
      RdProperty.write(ctx, buffer, value._handledByParent)
      RdSignal.write(ctx, buffer, value._revalidate)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
    /**
     * Used for both action lists in the secondary constructor's defaults; AbstractPolymorphic lets
     * each list element be any BeAbstractButton subtype.
     */
    private val beAbstractButtonListSerializer = AbstractPolymorphic(BeAbstractButton).list()
    /**
     * Lets the tooltip property hold null, which is the tooltip default in the secondary
     * constructor.
     */
    private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
    
  }
  //secondary constructor
  constructor(
    unknownId: RdId,
    unknownBytes: ByteArray
  ):this(
    RdProperty("", FrameworkMarshallers.String),
    RdProperty("", FrameworkMarshallers.String),
    RdOptionalProperty(beAbstractButtonListSerializer),
    RdOptionalProperty(beAbstractButtonListSerializer),
    RdOptionalProperty(ValidationResult),
    RdOptionalProperty(ValidationStyle.marshaller),
    RdProperty(false, FrameworkMarshallers.Bool),
    RdSignal(ValidationTrigger.marshaller),
    RdProperty(true, FrameworkMarshallers.Bool),
    RdProperty("", FrameworkMarshallers.String),
    RdProperty(null, stringNullableSerializer),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ControlVisibility.marshaller),
    unknownId,
    unknownBytes
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // Prints each member as name = value on its own indented line, in the same order write uses,
    // wrapped in the class name and a closing parenthesis.
    printer.println("BeControlWithEditableText_Unknown (")
    printer.indent {
      print("text = "); _text.print(printer); println()
      print("placeholder = "); _placeholder.print(printer); println()
      print("leftActions = "); _leftActions.print(printer); println()
      print("rightActions = "); _rightActions.print(printer); println()
      print("validationResult = "); _validationResult.print(printer); println()
      print("validationStyle = "); _validationStyle.print(printer); println()
      print("handledByParent = "); _handledByParent.print(printer); println()
      print("revalidate = "); _revalidate.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("controlId = "); _controlId.print(printer); println()
      print("tooltip = "); _tooltip.print(printer); println()
      print("focus = "); _focus.print(printer); println()
      print("visible = "); _visible.print(printer); println()
    }
    printer.print(")")
  }
}
