/*
 * Describes an expandable text box as a reactive model that can be sent across an rd protocol
 * connection. It passes all its reactive properties and signals to BeControlWithEditableText and
 * adds only a BeTextSettings value. The companion marshaller reads the id, then each inherited
 * part, then settings. write emits them in exactly that order, so a change to one side must be
 * made to the other, or later fields are decoded from the wrong bytes. print and deepClone cover
 * the same parts, with settings first.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The constructor is private and takes ready-made properties so that read and deepClone can supply
 * decoded or cloned parts instead of fresh defaults.
 */
@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class BeExpandableTextBox private constructor(
    val settings: BeTextSettings,
    _text: RdProperty<String>, /* = RdProperty("") */
    _placeholder: RdProperty<String>, /* = RdProperty("") */
    _leftActions: RdOptionalProperty<List<BeAbstractButton>>, /* = RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer) */
    _rightActions: RdOptionalProperty<List<BeAbstractButton>>, /* = RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer) */
    _validationResult: RdOptionalProperty<ValidationResult>, /* = RdOptionalProperty<ValidationResult>(ValidationResult) */
    _validationStyle: RdOptionalProperty<ValidationStyle>, /* = RdOptionalProperty<ValidationStyle>() */
    _handledByParent: RdProperty<Boolean>, /* = RdProperty(false) */
    _revalidate: RdSignal<ValidationTrigger>, /* = RdSignal<ValidationTrigger>() */
    _enabled: RdProperty<Boolean>, /* = RdProperty(true) */
    _controlId: RdProperty<String>, /* = RdProperty("") */
    _tooltip: RdProperty<String?>, /* = RdProperty<String?>(null) */
    _focus: RdSignal<Unit>, /* = RdSignal<Unit>() */
    _visible: RdOptionalProperty<ControlVisibility> /* = RdOptionalProperty<ControlVisibility>() */
) : BeControlWithEditableText(_text,_placeholder,_leftActions,_rightActions,_validationResult,_validationStyle,_handledByParent,_revalidate,_enabled,_controlId,_tooltip,_focus,_visible)
 {
    // Builds each part with its default value and the same marshaller that read uses, so a box
    // created locally encodes its values the same way as one received from the wire.
    @Suppress("DEPRECATION")
    constructor() : this(
        BeTextSettings(),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty("", FrameworkMarshallers.String),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<List<BeAbstractButton>>(__BeAbstractButtonListSerializer),
        RdOptionalProperty<ValidationResult>(ValidationResult),
        RdOptionalProperty<ValidationStyle>(ValidationStyle.marshaller),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdSignal<ValidationTrigger>(ValidationTrigger.marshaller),
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    //companion

	companion object : IMarshaller<BeExpandableTextBox> {
		// The KClass this marshaller handles, used when the framework looks up a serializer for
		// this type.
		override val _type: KClass<BeExpandableTextBox> = BeExpandableTextBox::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeExpandableTextBox  {
            // The id comes first because write emits rdid before any property; it is attached to
            // the result only at the end through withId.
            val _id = RdId.read(buffer)
			val _text = RdProperty.read(ctx, buffer,FrameworkMarshallers.String)
			val _placeholder = RdProperty.read(ctx, buffer,FrameworkMarshallers.String)
			val _leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
			val _rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
			val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
			val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
			val _handledByParent = RdProperty.read(ctx, buffer,FrameworkMarshallers.Bool)
			val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
			val _enabled = RdProperty.read(ctx, buffer,FrameworkMarshallers.Bool)
			val _controlId = RdProperty.read(ctx, buffer,FrameworkMarshallers.String)
			// The tooltip uses the nullable string serializer, so its default null value can be
			// written and read back; the plain String marshaller is used for the non-null text
			// fields.
			val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
			val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
			val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
			// Settings are read last, after visible, to match the final step of write.
			val settings = BeTextSettings.read(ctx, buffer)

			// withId gives the rebuilt box the sender's id, so both sides refer to the same
			// object.
			return BeExpandableTextBox(settings, _text, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
		}

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeExpandableTextBox)  {
            // Each write call below mirrors a read line above, in the same order.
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
		// Settings are written last; moving this line without moving the matching read would shift
		// every later field.
		BeTextSettings.write(ctx, buffer, value.settings)

        }


        // A single serializer shared by leftActions and rightActions. AbstractPolymorphic writes
        // each button's concrete subtype, so a list that mixes BeAbstractButton subclasses decodes
        // back to the same subclasses.
        private val __BeAbstractButtonListSerializer = AbstractPolymorphic(BeAbstractButton).list()
        // Wraps the String marshaller so that it also accepts null, which the tooltip property
        // needs.
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
	//initializer
	init {
		// Registers settings under the name "settings" as a bindable child, so it is bound
		// together with this control rather than left unbound.
		bindableChildren.add("settings" to settings)
	}
	
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		// Prints the type name, then one indented "name = value" line per part, then a closing
		// parenthesis, with no trailing newline.
		printer.println("BeExpandableTextBox (")
		printer.indent {
			print("settings = "); settings.print(printer); println()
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
	//deepClone
	@Suppress("UNCHECKED_CAST")
	override fun deepClone(): BeExpandableTextBox   {
		// Deep-clones every part, settings included, and passes the clones to the private
		// constructor. Unlike read, this does not call withId, so the copy does not get this box's
		// id.
		return BeExpandableTextBox(
			settings.deepClonePolymorphic(),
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
			_visible.deepClonePolymorphic()
		)
	}
}
