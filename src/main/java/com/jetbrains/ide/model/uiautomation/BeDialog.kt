/*
 * BeDialog describes a dialog as a remote model that the rd framework sends between processes. It
 * mixes fixed values (modality, title, size, margin and three layout enums) with reactive
 * properties and signals for content, buttons, the result and lifecycle events. The companion
 * marshaller writes and reads every member in one fixed positional order: first the members handed
 * to BeControlWithValidation, then the dialog's own. The init blocks set flags and register the
 * dialog's reactive members as named bindable children. Instances come from the public secondary
 * constructor with fresh defaults, from read, or from deepClone.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so callers outside the class reach it only through the
 * secondary constructor, the companion's read, or deepClone. The last nine parameters are not
 * stored here; they go straight to BeControlWithValidation and are reached below through the base
 * class's fields.
 */
class BeDialog private constructor(
  private val _content: RdOptionalProperty<BeControl>,
  val modality: DialogModality,
  val title: String?,
  val size: BeControlSize,
  private val _minSize: RdProperty<BeControlSize?>,
  private val _maxSize: RdProperty<BeControlSize?>,
  val margin: BeMargin,
  val layoutPersistenceMode: DialogLayoutPersistenceMode = DialogLayoutPersistenceMode.SIZE_AND_POSITION,
  val controlBox: BeDialogControlBox = BeDialogControlBox.MINIMIZE_MAXIMIZE_AND_CLOSE,
  val style: BeDialogStyle = BeDialogStyle.SIMPLE,
  private val _validationBehavior: RdOptionalProperty<BeDialogState>,
  private val _result: RdOptionalProperty<DialogResult>,
  private val _acceptButton: RdProperty<BePredefinedBehaviorButton?>,
  private val _cancelButton: RdProperty<BePredefinedBehaviorButton?>,
  private val _helpButton: RdProperty<BePredefinedBehaviorButton?>,
  private val _buttons: RdOptionalProperty<List<BeAbstractButton>>,
  private val _extraFooterContent: RdOptionalProperty<BeControl>,
  private val _notification: RdProperty<BeNotification?>,
  private val _activated: RdSignal<Unit>,
  private val _deactivated: RdSignal<Unit>,
  private val _loaded: RdOptionalProperty<Boolean>,
  private val _resize: RdSignal<Unit>,
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithValidation(_validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible) {
  //companion

  companion object : IMarshaller<BeDialog> {
    /**
     * This is the class this marshaller handles when it is registered with the serializers.
     */
    override val _type: KClass<BeDialog> = BeDialog::class

    /**
     * The suppression covers the casts at 69, 78 and 94, which narrow the property type that read
     * returns to the element type used here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeDialog {
      // The id is read first but attached only at 133, after every member has been rebuilt.
      val _id = RdId.read(buffer)
      // The buffer holds no field names, so each read must match the write at the same position in
      // write below. The base-class members come first here, while the constructor call at 100
      // lists them last.
      val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult) as RdOptionalProperty<ValidationResult>
      val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
      val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
      val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
      // AbstractPolymorphic lets the content hold any BeControl subtype. The concrete type is
      // taken from the buffer rather than fixed by the declaration.
      val _content = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeControl)) as RdOptionalProperty<BeControl>
      // Enums are read without a null marker, so each one must have been written with writeEnum.
      val modality = buffer.readEnum<DialogModality>()
      // readNullable pairs with writeNullable at 149, so a null title round-trips as null.
      val title = buffer.readNullable { buffer.readString() }
      // The size is a plain value, not a property, so later changes on one side do not reach the
      // other. It is read polymorphically, so any BeControlSize subtype can arrive.
      val size = ctx.serializers.readPolymorphic(ctx, buffer, BeControlSize) as BeControlSize
      val _minSize = RdProperty.read(ctx, buffer, __BeControlSizeNullableSerializer)
      val _maxSize = RdProperty.read(ctx, buffer, __BeControlSizeNullableSerializer)
      val margin = BeMargin.read(ctx, buffer)
      // These three enums are always present in the buffer. The constructor's defaults help only
      // Kotlin callers and are never applied on read.
      val layoutPersistenceMode = buffer.readEnum<DialogLayoutPersistenceMode>()
      val controlBox = buffer.readEnum<BeDialogControlBox>()
      val style = buffer.readEnum<BeDialogStyle>()
      val _validationBehavior = RdOptionalProperty.read(ctx, buffer, BeDialogState.marshaller)
      val _result = RdOptionalProperty.read(ctx, buffer, DialogResult.marshaller)
      val _acceptButton = RdProperty.read(ctx, buffer, __BePredefinedBehaviorButtonNullableSerializer)
      val _cancelButton = RdProperty.read(ctx, buffer, __BePredefinedBehaviorButtonNullableSerializer)
      val _helpButton = RdProperty.read(ctx, buffer, __BePredefinedBehaviorButtonNullableSerializer)
      // The button list is one optional property whose value is a whole list. Each element is read
      // polymorphically, so one list can mix button subtypes.
      val _buttons = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
      val _extraFooterContent = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeControl)) as RdOptionalProperty<BeControl>
      val _notification = RdProperty.read(ctx, buffer, __BeNotificationNullableSerializer)
      val _activated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val _deactivated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      // An optional property keeps "never set" separate from false.
      val _loaded = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val _resize = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      // The arguments follow the constructor's parameter order, which differs from the buffer
      // order above. Only the names keep each value matched to its slot.
      val res = BeDialog(
        _content,
        modality,
        title,
        size,
        _minSize,
        _maxSize,
        margin,
        layoutPersistenceMode,
        controlBox,
        style,
        _validationBehavior,
        _result,
        _acceptButton,
        _cancelButton,
        _helpButton,
        _buttons,
        _extraFooterContent,
        _notification,
        _activated,
        _deactivated,
        _loaded,
        _resize,
        _validationResult,
        _validationStyle,
        _handledByParent,
        _revalidate,
        _enabled,
        _controlId,
        _tooltip,
        _focus,
        _visible
      )
      // withId gives the new object the identity written by the sender, so both sides refer to the
      // same model.
      return res.withId(_id)
    }

    /**
     * Each step mirrors read in the same order. Adding, removing or reordering a member here
     * without the same change in read shifts every later value.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeDialog) {
      // The id goes first because read consumes it before anything else.
      value.rdid.write(buffer)
      RdOptionalProperty.write(ctx, buffer, value._validationResult)
      RdOptionalProperty.write(ctx, buffer, value._validationStyle)
      RdProperty.write(ctx, buffer, value._handledByParent)
      RdSignal.write(ctx, buffer, value._revalidate)
      RdProperty.write(ctx, buffer, value._enabled)
      RdProperty.write(ctx, buffer, value._controlId)
      RdProperty.write(ctx, buffer, value._tooltip)
      RdSignal.write(ctx, buffer, value._focus)
      RdOptionalProperty.write(ctx, buffer, value._visible)
      RdOptionalProperty.write(ctx, buffer, value._content)
      buffer.writeEnum(value.modality)
      buffer.writeNullable(value.title) { buffer.writeString(it) }
      // writePolymorphic records the concrete size type so that readPolymorphic at 81 can rebuild
      // the same subtype.
      ctx.serializers.writePolymorphic(ctx, buffer, value.size)
      RdProperty.write(ctx, buffer, value._minSize)
      RdProperty.write(ctx, buffer, value._maxSize)
      BeMargin.write(ctx, buffer, value.margin)
      buffer.writeEnum(value.layoutPersistenceMode)
      buffer.writeEnum(value.controlBox)
      buffer.writeEnum(value.style)
      RdOptionalProperty.write(ctx, buffer, value._validationBehavior)
      RdOptionalProperty.write(ctx, buffer, value._result)
      RdProperty.write(ctx, buffer, value._acceptButton)
      RdProperty.write(ctx, buffer, value._cancelButton)
      RdProperty.write(ctx, buffer, value._helpButton)
      RdOptionalProperty.write(ctx, buffer, value._buttons)
      RdOptionalProperty.write(ctx, buffer, value._extraFooterContent)
      RdProperty.write(ctx, buffer, value._notification)
      RdSignal.write(ctx, buffer, value._activated)
      RdSignal.write(ctx, buffer, value._deactivated)
      RdOptionalProperty.write(ctx, buffer, value._loaded)
      RdSignal.write(ctx, buffer, value._resize)
    }


    /**
     * These serializers are shared by read, write and the secondary constructor. That keeps the
     * element types of a fresh instance and a deserialized one the same.
     */
    private val __BeControlSizeNullableSerializer = AbstractPolymorphic(BeControlSize).nullable()
    private val __BePredefinedBehaviorButtonNullableSerializer = BePredefinedBehaviorButton.nullable()
    /**
     * This is a list of polymorphic elements, so each button is written with its own concrete
     * type.
     */
    private val __BeAbstractButtonListSerializer = AbstractPolymorphic(BeAbstractButton).list()
    private val __BeNotificationNullableSerializer = BeNotification.nullable()
    /**
     * This serializer is used only for the base-class tooltip, which may be null.
     */
    private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
  }
  //fields
  val content: IOptProperty<BeControl> get() = _content
  // The public views expose only the reactive interfaces. The Rd-typed fields stay private, so
  // outside code reaches only the listed reactive operations.
  val minSize: IProperty<BeControlSize?> get() = _minSize
  val maxSize: IProperty<BeControlSize?> get() = _maxSize
  val validationBehavior: IOptProperty<BeDialogState> get() = _validationBehavior
  // The result stays unset until some side sets a DialogResult, so observers can tell "no result
  // yet" from any actual result.
  val result: IOptProperty<DialogResult> get() = _result
  val acceptButton: IProperty<BePredefinedBehaviorButton?> get() = _acceptButton
  val cancelButton: IProperty<BePredefinedBehaviorButton?> get() = _cancelButton
  val helpButton: IProperty<BePredefinedBehaviorButton?> get() = _helpButton
  val buttons: IOptProperty<List<BeAbstractButton>> get() = _buttons
  val extraFooterContent: IOptProperty<BeControl> get() = _extraFooterContent
  val notification: IProperty<BeNotification?> get() = _notification
  // These signals carry Unit, so only the fact that an event fired is sent.
  val activated: ISignal<Unit> get() = _activated
  val deactivated: ISignal<Unit> get() = _deactivated
  val loaded: IOptProperty<Boolean> get() = _loaded
  val resize: ISignal<Unit> get() = _resize
  //initializer
  init {
    // The flag is set on five members only. The content, button and notification properties keep
    // their default. This block runs before the next one, because init blocks run in source order,
    // so the flags are in place before registration.
    _minSize.optimizeNested = true
    _maxSize.optimizeNested = true
    _validationBehavior.optimizeNested = true
    _result.optimizeNested = true
    _loaded.optimizeNested = true
  }

  init {
    // Each pair registers a reactive member under the name its public view and print use. Binding
    // the dialog then reaches these children. Only the dialog's own reactive members are added in
    // this block.
    bindableChildren.add("content" to _content)
    bindableChildren.add("minSize" to _minSize)
    bindableChildren.add("maxSize" to _maxSize)
    bindableChildren.add("validationBehavior" to _validationBehavior)
    bindableChildren.add("result" to _result)
    bindableChildren.add("acceptButton" to _acceptButton)
    bindableChildren.add("cancelButton" to _cancelButton)
    bindableChildren.add("helpButton" to _helpButton)
    bindableChildren.add("buttons" to _buttons)
    bindableChildren.add("extraFooterContent" to _extraFooterContent)
    bindableChildren.add("notification" to _notification)
    bindableChildren.add("activated" to _activated)
    bindableChildren.add("deactivated" to _deactivated)
    bindableChildren.add("loaded" to _loaded)
    // The base-class members are not registered here.
    bindableChildren.add("resize" to _resize)
  }
  //secondary constructor
  constructor(
    modality: DialogModality,
    title: String?,
    size: BeControlSize,
    margin: BeMargin,
    layoutPersistenceMode: DialogLayoutPersistenceMode = DialogLayoutPersistenceMode.SIZE_AND_POSITION,
    controlBox: BeDialogControlBox = BeDialogControlBox.MINIMIZE_MAXIMIZE_AND_CLOSE,
    style: BeDialogStyle = BeDialogStyle.SIMPLE
  ) : this(
    RdOptionalProperty(AbstractPolymorphic(BeControl)),
    modality,
    title,
    size,
    RdProperty(null, __BeControlSizeNullableSerializer),
    RdProperty(null, __BeControlSizeNullableSerializer),
    margin,
    layoutPersistenceMode,
    controlBox,
    style,
    RdOptionalProperty(BeDialogState.marshaller),
    RdOptionalProperty(DialogResult.marshaller),
    RdProperty(null, __BePredefinedBehaviorButtonNullableSerializer),
    RdProperty(null, __BePredefinedBehaviorButtonNullableSerializer),
    RdProperty(null, __BePredefinedBehaviorButtonNullableSerializer),
    RdOptionalProperty(__BeAbstractButtonListSerializer),
    RdOptionalProperty(AbstractPolymorphic(BeControl)),
    RdProperty(null, __BeNotificationNullableSerializer),
    RdSignal(FrameworkMarshallers.Void),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(FrameworkMarshallers.Bool),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ValidationResult),
    RdOptionalProperty(ValidationStyle.marshaller),
    RdProperty(false, FrameworkMarshallers.Bool),
    RdSignal(ValidationTrigger.marshaller),
    RdProperty(true, FrameworkMarshallers.Bool),
    RdProperty("", FrameworkMarshallers.String),
    RdProperty(null, __StringNullableSerializer),
    RdSignal(FrameworkMarshallers.Void),
    RdOptionalProperty(ControlVisibility.marshaller)
  )
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // Each reactive member prints through its own print. Fixed values print directly. Base-class
    // members come last, starting at 288, which differs from the wire order.
    printer.println("BeDialog (")
    printer.indent {
      // A dialog-specific member is printed first, and the base-class members follow from 288.
      print("content = "); _content.print(printer); println()
      print("modality = "); modality.print(printer); println()
      print("title = "); title.print(printer); println()
      print("size = "); size.print(printer); println()
      print("minSize = "); _minSize.print(printer); println()
      print("maxSize = "); _maxSize.print(printer); println()
      print("margin = "); margin.print(printer); println()
      print("layoutPersistenceMode = "); layoutPersistenceMode.print(printer); println()
      print("controlBox = "); controlBox.print(printer); println()
      print("style = "); style.print(printer); println()
      print("validationBehavior = "); _validationBehavior.print(printer); println()
      print("result = "); _result.print(printer); println()
      print("acceptButton = "); _acceptButton.print(printer); println()
      print("cancelButton = "); _cancelButton.print(printer); println()
      print("helpButton = "); _helpButton.print(printer); println()
      print("buttons = "); _buttons.print(printer); println()
      print("extraFooterContent = "); _extraFooterContent.print(printer); println()
      print("notification = "); _notification.print(printer); println()
      print("activated = "); _activated.print(printer); println()
      print("deactivated = "); _deactivated.print(printer); println()
      print("loaded = "); _loaded.print(printer); println()
      print("resize = "); _resize.print(printer); println()
      // These are the base-class members, printed last even though the wire format places them
      // first.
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
    // The closing parenthesis has no newline after it, so an enclosing printer can continue on the
    // same line.
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): BeDialog {
    // Every reactive member is copied with deepClonePolymorphic, which keeps its concrete type.
    // The fixed values (modality, title, size, margin and the enums) are passed as they are. The
    // clone is built directly without withId, so unlike the result of read it does not take this
    // instance's id.
    return BeDialog(
      _content.deepClonePolymorphic(),
      modality,
      title,
      size,
      _minSize.deepClonePolymorphic(),
      _maxSize.deepClonePolymorphic(),
      margin,
      layoutPersistenceMode,
      controlBox,
      style,
      _validationBehavior.deepClonePolymorphic(),
      _result.deepClonePolymorphic(),
      _acceptButton.deepClonePolymorphic(),
      _cancelButton.deepClonePolymorphic(),
      _helpButton.deepClonePolymorphic(),
      _buttons.deepClonePolymorphic(),
      _extraFooterContent.deepClonePolymorphic(),
      _notification.deepClonePolymorphic(),
      _activated.deepClonePolymorphic(),
      _deactivated.deepClonePolymorphic(),
      _loaded.deepClonePolymorphic(),
      _resize.deepClonePolymorphic(),
      _validationResult.deepClonePolymorphic(),
      _validationStyle.deepClonePolymorphic(),
      _handledByParent.deepClonePolymorphic(),
      _revalidate.deepClonePolymorphic(),
      _enabled.deepClonePolymorphic(),
      _controlId.deepClonePolymorphic(),
      _tooltip.deepClonePolymorphic(),
      _focus.deepClonePolymorphic(),
      _visible.deepClonePolymorphic()
    )
  }
}
