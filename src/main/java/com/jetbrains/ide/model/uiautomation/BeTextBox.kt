/*
 * Models a text box control for the rd protocol by adding immutable settings and an optional
 * reactive list of completion items to the editable-text control base. The companion marshaller
 * reads and writes the id, then the inherited reactive members, then settings and completion
 * items, all in one fixed order, so read and write must stay aligned field for field. The public
 * constructor builds fresh reactive members with default values. The private one receives members
 * that were already built by deserialization or by deepClone. The init block registers settings
 * and completion items as bindable children, so the framework binds them together with the
 * inherited members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so outside code creates instances only through the
 * settings-only constructor. The marshaller and deepClone pass fully built reactive members into
 * this constructor, and all members except settings and completion items are forwarded to the base
 * class.
 */
class BeTextBox private constructor(
    val settings: BeTextBoxSettings,
    private val _completionItems: RdOptionalProperty<List<BeCompletionItem>>,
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
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithEditableText(
    _text,
    _placeholder,
    _leftActions,
    _rightActions,
    _validationResult,
    _validationStyle,
    _handledByParent,
    _revalidate,
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeTextBox> {
        override val _type: KClass<BeTextBox> = BeTextBox::class
        
        /**
         * These serializers are built once and shared by read, write and the public constructor,
         * so every instance encodes its lists and nullable strings the same way.
         */
        private val __BeCompletionItemListSerializer : ISerializer<List<BeCompletionItem>> = list(BeCompletionItem) 
        /**
         * Each button is wrapped in AbstractPolymorphic, so every list element is written with its
         * concrete type and can be any subtype of BeAbstractButton.
         */
        private val __BeAbstractButtonListSerializer : ISerializer<List<BeAbstractButton>> = list(AbstractPolymorphic(BeAbstractButton)) 
        private val __StringNullableSerializer : ISerializer<String?> = nullable(FrameworkMarshallers.String) 
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextBox  {
            // Every value is read in exactly the order that write emits it, starting with the id.
            // A reordering on only one side would make each later value decode with the wrong
            // marshaller.
            val id = RdId.read(buffer)
            val text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val leftActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val rightActions = RdOptionalProperty.read(ctx, buffer, __BeAbstractButtonListSerializer)
            val validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // The tooltip uses the nullable string serializer, so a missing tooltip travels as
            // null rather than as an empty string.
            val tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Settings and completion items are read after all inherited members, matching the two
            // final writes in write.
            val settings = BeTextBoxSettings.read(ctx, buffer)
            val completionItems = RdOptionalProperty.read(ctx, buffer, __BeCompletionItemListSerializer)
            // The constructor takes settings and completion items first, so its argument order
            // differs from the read order. The id read at the start is attached afterwards with
            // withId.
            return BeTextBox(settings, completionItems, text, placeholder, leftActions, rightActions, validationResult, validationStyle, handledByParent, revalidate, enabled, controlId, tooltip, focus, visible).withId(id) 
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextBox)  {
            // The id goes first because read calls RdId.read before any property.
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
            // Settings are written through their own marshaller as a plain value, not as a
            // reactive property.
            BeTextBoxSettings.write(ctx, buffer, value.settings)
            RdOptionalProperty.write(ctx, buffer, value._completionItems)
        }
        
        
    }
    //fields
    val completionItems: IOptProperty<List<BeCompletionItem>> get() = _completionItems
    //initializer
    init {
        // The names "settings" and "completionItems" label these children among the bindable
        // children. The inherited members are registered outside this class.
        bindableChildren.add("settings" to settings)
        bindableChildren.add("completionItems" to _completionItems)
    }
    
    /**
     * Defaults are empty text, placeholder and control id, handledByParent false, enabled true and
     * a null tooltip. The optional properties, such as completion items, actions, validation and
     * visibility, start with no value, and both signals start with nothing fired.
     */
    constructor(settings: BeTextBoxSettings) : this(
        settings,
        RdOptionalProperty(__BeCompletionItemListSerializer),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty("", FrameworkMarshallers.String),
        RdOptionalProperty(__BeAbstractButtonListSerializer),
        RdOptionalProperty(__BeAbstractButtonListSerializer),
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
    //primary methods
    override fun print(printer: PrettyPrinter)  {
        // Prints settings and completion items first, then the inherited members in marshalling
        // order, each on its own indented line.
        printer.println("BeTextBox (")
        printer.indent {
            print("settings = "); settings.print(printer); println()
            print("completionItems = "); _completionItems.print(printer); println()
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
    /**
     * Clones every member separately, so the copy shares no reactive objects with the original.
     * withId is not called, so the copy does not carry the original's id.
     */
    override fun deepClone(): BeTextBox  {
        return BeTextBox(
            settings.deepClonePolymorphic(),
            _completionItems.deepClonePolymorphic(),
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
