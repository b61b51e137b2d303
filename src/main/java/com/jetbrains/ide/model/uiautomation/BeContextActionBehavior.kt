/*
 * Wraps one content control in a container that also carries a reactive list of context actions,
 * alongside the enabled, control id, tooltip, focus and visibility members passed to
 * BeControlContainer. The public constructor fills every member with defaults and starts with an
 * empty action list. The private constructor takes existing members and is used by read and
 * deepClone. Serialization writes the id, then the inherited members, and the action list last;
 * read must follow that same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Unit
import kotlin.reflect.KClass

@Suppress("EXPERIMENTAL_API_USAGE")
class BeContextActionBehavior private constructor(
    private val _actions: RdList<BeContextAction>,
    content: BeControl,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControlContainer (
    content,
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeContextActionBehavior> {
        override val _type: KClass<BeContextActionBehavior> = BeContextActionBehavior::class
        
        /**
         * One nullable string marshaller is shared by read and the secondary constructor, so the
         * tooltip is encoded the same way in both.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeContextActionBehavior  {
            val _id = RdId.read(buffer)
            // Content is read polymorphically to match writePolymorphic in write, so the buffer
            // identifies the concrete control type as well as its data.
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Actions come last in the buffer but first in the constructor call, so the argument
            // order differs from the wire order.
            val _actions = RdList.read(ctx, buffer, BeContextAction)
            // withId reattaches the id read at the start, so the instance keeps the identity of
            // the one that was written.
            return BeContextActionBehavior(_actions, content, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeContextActionBehavior)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RdList.write(ctx, buffer, value._actions)
        }
        
        
    }
    //fields
    val actions: IMutableViewableList<BeContextAction>
        get() = _actions
    //initializer
    init {
        // Registers the list under the name "actions" so that it binds together with this control.
        bindableChildren.add("actions" to _actions)
    }
    //secondary constructor
    constructor(
        content: BeControl
    ) : this(
        RdList(BeContextAction),
        content,
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeContextActionBehavior (")
        printer.indent {
            // Print shows actions before the inherited members, which is not the buffer order.
            print("actions = "); _actions.print(printer); println()
            print("content = "); content.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeContextActionBehavior   {
        // Every member is cloned, including content and the action list, so the copy shares no
        // reactive members with the source.
        return BeContextActionBehavior(
            _actions.deepClonePolymorphic(),
            content.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
