/*
 * A validated control that shows a rich-text presentation and holds a string text property, on top
 * of the inherited validation, enablement, control id, tooltip, focus and visibility members.
 * Every construction path runs the init block, which registers presentation and text as named
 * bindable children. The companion marshaller writes the rd id, then the nine inherited members,
 * then presentation and text. read consumes them in that exact order and reattaches the id. print
 * and deepClone cover all eleven members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor takes every reactive member already built, as both the public
 * constructor and read supply them. Its parameter order differs from the wire order: presentation
 * and text come first here but last on the wire.
 */
class BeValidationLabel private constructor(
  val presentation: BeRichText,
  private val _text: RdProperty<String>,
  _validationResult: RdOptionalProperty<ValidationResult>,
  _validationStyle: RdOptionalProperty<ValidationStyle>,
  _handledByParent: RdProperty<Boolean>,
  _revalidate: RdSignal<ValidationTrigger>,
  _enabled: RdProperty<Boolean>,
  _controlId: RdProperty<String>,
  _tooltip: RdProperty<String?>,
  _focus: RdSignal<Unit>,
  _visible: RdOptionalProperty<ControlVisibility>
) : BeControlWithValidationOnProperty(_validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _tooltip, _focus, _visible)
 {
    init {
        // This runs for instances built fresh, read from a buffer or cloned, because every path
        // goes through this init block.
        _text.optimizeNested = true
        // Registers the two members this class adds, under the names presentation and text, next
        // to the children the base class declares.
        bindableChildren.add("presentation" to presentation)
        bindableChildren.add("text" to _text)
    }
    
    /**
     * Defaults: text and controlId start as empty strings, handledByParent starts false, enabled
     * starts true and tooltip starts null. The optional properties get no initial value, and both
     * signals are new.
     */
    constructor(presentation: BeRichText): this(presentation,RdProperty("", FrameworkMarshallers.String),RdOptionalProperty(ValidationResult),RdOptionalProperty(ValidationStyle.marshaller),RdProperty(false, FrameworkMarshallers.Bool),RdSignal(ValidationTrigger.marshaller),RdProperty(true, FrameworkMarshallers.Bool),RdProperty("", FrameworkMarshallers.String),RdProperty(null, __StringNullableSerializer),RdSignal<Unit>(FrameworkMarshallers.Void),RdOptionalProperty(ControlVisibility.marshaller))
    //companion
    
    companion object : IMarshaller<BeValidationLabel> {
        override val _type: KClass<BeValidationLabel> = BeValidationLabel::class
        // Nullable string marshaller shared by the tooltip property in the constructor, read and
        // write, so tooltip may hold null while controlId may not.
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeValidationLabel  {
            val id = RdId.read(buffer)
            // Inherited members come first, in the same order write emits them. Any change to one
            // list must be mirrored in the other.
            val validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle.marshaller)
            val handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val revalidate = RdSignal.read(ctx, buffer, ValidationTrigger.marshaller)
            val enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // This class's own members, presentation and then text, follow the nine inherited
            // ones.
            val presentation = BeRichText.read(ctx, buffer)
            val text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Arguments are rearranged from wire order into constructor order, with presentation
            // and text first.
            val res = BeValidationLabel(presentation,text,validationResult,validationStyle,handledByParent,revalidate,enabled,controlId,tooltip,focus,visible)
            res.withId(id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeValidationLabel)  {
            // The rd id is written ahead of all members, so read can restore identity before
            // building anything.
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
            BeRichText.write(ctx, buffer, value.presentation)
            RdProperty.write(ctx, buffer, value._text)
        }
        
        
    }
    //fields
    val text : IProperty<String> get() = _text
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeValidationLabel (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("text = "); _text.print(printer); println()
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
    override fun deepClone(): BeValidationLabel   {
        // Each member, presentation included, is cloned and passed in constructor order. No id is
        // attached to the copy.
        return BeValidationLabel(presentation.deepClonePolymorphic(), _text.deepClonePolymorphic(), _validationResult.deepClonePolymorphic(), _validationStyle.deepClonePolymorphic(), _handledByParent.deepClonePolymorphic(), _revalidate.deepClonePolymorphic(), _enabled.deepClonePolymorphic(), _controlId.deepClonePolymorphic(), _tooltip.deepClonePolymorphic(), _focus.deepClonePolymorphic(), _visible.deepClonePolymorphic())
    }
}
