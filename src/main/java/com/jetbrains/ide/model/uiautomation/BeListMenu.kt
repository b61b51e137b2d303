/*
 * Describes a list-menu control in a reactive protocol model and serializes it. The companion
 * reads and writes the inherited control fields first, then the menu items, the visible-row count
 * and the cycle-scroll flag, in one fixed order that both sides must share. The private
 * constructor takes ready-made reactive parts, so instances come from read, from the no-argument
 * constructor that builds fresh defaults, or from deepClone. The init blocks run in declaration
 * order: the first flags the two optional properties, and the second registers all three own
 * members as named bindable children.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

import kotlin.Unit
import kotlin.reflect.KClass

class BeListMenu private constructor(
    private val _menuItems: RdList<BeTreeGridLine>,
    private val _visibleRowsCount: RdOptionalProperty<Int>,
    private val _infiniteCycleScroll: RdOptionalProperty<Boolean>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _tooltip,
    _focus,
    _visible
) {
    //companion
    
    companion object : IMarshaller<BeListMenu> {
        /**
         * Reports the class this marshaller reads and writes.
         */
        override val _type: KClass<BeListMenu> = BeListMenu::class
        
        /**
         * Shared serializer for the tooltip, whose value may be null; the same instance serves
         * read and the default constructor.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * The cast is needed because the BeTreeGridLine companion is passed where a typed
         * ISerializer is expected.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeListMenu  {
            // The id comes first in the stream, but withId attaches it to the object only after
            // all parts are read.
            val _id = RdId.read(buffer)
            // Inherited control fields are read before the list-menu fields, and this order must
            // match write exactly, or every later field is decoded from the wrong bytes.
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val _menuItems = RdList.read(ctx, buffer, BeTreeGridLine as ISerializer<BeTreeGridLine>)
            val _visibleRowsCount = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _infiniteCycleScroll = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The arguments are reordered here to fit the constructor, which lists the own fields
            // first; the stream order above does not change.
            return BeListMenu(_menuItems, _visibleRowsCount, _infiniteCycleScroll, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id) as BeListMenu
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeListMenu)  {
            // Mirrors read step by step: the id, then enabled, controlId, tooltip, focus and
            // visible, then the menu items, row count and cycle flag.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RdList.write(ctx, buffer, value._menuItems)
            RdOptionalProperty.write(ctx, buffer, value._visibleRowsCount)
            RdOptionalProperty.write(ctx, buffer, value._infiniteCycleScroll)
        }
        
        
    }
    //fields
    val menuItems : IMutableViewableList<BeTreeGridLine>
        get() = _menuItems
    /**
     * An optional property may hold no value at all; the no-argument constructor leaves both this
     * one and infiniteCycleScroll unset.
     */
    val visibleRowsCount : IOptProperty<Int>
        get() = _visibleRowsCount
    val infiniteCycleScroll : IOptProperty<Boolean>
        get() = _infiniteCycleScroll
    //initializer
    init {
        // This block runs before the next init block, so both properties are already flagged when
        // they are registered as children.
        _visibleRowsCount.optimizeNested = true
        _infiniteCycleScroll.optimizeNested = true
    }
    
    init {
        // The string keys name each child within this control; only the three own members are
        // added here.
        bindableChildren.add("menuItems" to _menuItems)
        bindableChildren.add("visibleRowsCount" to _visibleRowsCount)
        bindableChildren.add("infiniteCycleScroll" to _infiniteCycleScroll)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdList<BeTreeGridLine>(BeTreeGridLine as ISerializer<BeTreeGridLine>),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Own fields are printed before inherited ones, which is the reverse of the stream order
        // used by read and write.
        printer.println("BeListMenu (")
        printer.indent {
            print("menuItems = "); _menuItems.print(printer); println()
            print("visibleRowsCount = "); _visibleRowsCount.print(printer); println()
            print("infiniteCycleScroll = "); _infiniteCycleScroll.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeListMenu   {
        // Each reactive part is cloned on its own, and no withId call is made here, so the clone
        // does not take the source's id the way read does.
        return BeListMenu(
            _menuItems.deepClonePolymorphic(),
            _visibleRowsCount.deepClonePolymorphic(),
            _infiniteCycleScroll.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
