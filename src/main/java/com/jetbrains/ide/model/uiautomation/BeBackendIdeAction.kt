/*
 * Models a backend-side UI-automation action that adds an optional ActionRegistrationModel
 * presentation to the reactive state handed to BeIdeAction, and converts it to and from the rd
 * wire format. The companion's write and read must keep the same field order: id, actionId, the
 * five reactive members, then the nullable polymorphic presentation. The public constructor builds
 * the reactive members with default values. The private one receives members that are already
 * built, as read and deepClone supply them.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The private primary constructor takes the reactive members ready-made; only presentation is
 * stored here, and everything else is forwarded to BeIdeAction.
 */
class BeBackendIdeAction private constructor(
    val presentation: ActionRegistrationModel?,
    actionId: String,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeIdeAction (
    actionId,
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
)
 {
    
    /**
     * Emits each of the seven values as a "name = value" line inside an indented block, then
     * closes with a bare parenthesis.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBackendIdeAction (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Each reactive member is cloned through deepClonePolymorphic, so the copy gets its own
     * property and signal objects; presentation and actionId are passed by reference.
     */
    override fun deepClone():  BeBackendIdeAction   {
        return BeBackendIdeAction(
            presentation,
            actionId,
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
    
    companion object : IMarshaller<BeBackendIdeAction> {
        override val _type: KClass<BeBackendIdeAction> = BeBackendIdeAction::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBackendIdeAction  {
            // The id is the first field on the wire, matching write. It is attached only after
            // construction, through withId.
            val _id = RdId.read(buffer)
            val actionId = buffer.readString()
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Tooltip uses the shared nullable-String marshaller declared in this companion, the
            // same one the public constructor uses, so decoded and default-built tooltips share
            // one serializer.
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Presentation is the last field on the wire even though it is the first constructor
            // argument. readPolymorphic takes the concrete subtype from the stream, and the cast
            // narrows the result back to ActionRegistrationModel.
            val presentation = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel }
            val res = BeBackendIdeAction(
                presentation,
                actionId,
                _enabled,
                _controlId,
                _tooltip,
                _focus,
                _visible
            )
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBackendIdeAction)  {
            value.rdid.write(buffer)
            buffer.writeString(value.actionId)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Written last to mirror read; moving this line without moving the matching read would
            // misalign it.
            buffer.writeNullable(value.presentation) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
        /**
         * Built once and reused by read and the public constructor.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    /**
     * Public constructor: enabled starts true, controlId starts empty, tooltip starts null, focus
     * is a fresh Unit signal, and visible is an optional property created without an initial
     * value.
     */
    constructor(
        presentation: ActionRegistrationModel?,
        actionId: String
    ) : this(
        presentation,
        actionId,
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
}
