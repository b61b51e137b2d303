/*
 * Defines a reactive control model holding an optional list of row elements, a fixed list of
 * column sizes and an intercell spacing, on top of the control state kept by BeControl. The
 * companion marshaller writes the rd id, the five inherited reactive members, then items, columns
 * and the spacing ordinal. Read consumes them in that same order and then attaches the id. The
 * public constructor makes fresh reactive members, while read and deepClone pass existing ones to
 * the private constructor.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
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
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Unlike items, columns and intercellSpacing are plain vals with no reactive wrapper, so changing
 * them means building a new grid.
 */
class BeSpanGrid private constructor(
    private val _items: RdOptionalProperty<List<BeSpanRowElement>>,
    val columns: List<BeUnitSize>,
    val intercellSpacing: BeMarginType = BeMarginType.DefaultIntercellSpacing,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(_enabled, _controlId, _tooltip, _focus, _visible) {
    //companion
    
    companion object : IMarshaller<BeSpanGrid> {
        override val _type: KClass<BeSpanGrid> = BeSpanGrid::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSpanGrid  {
            // This order must match write exactly: values sit in the buffer one after another with
            // no keys, so a swap on either side misreads every later field.
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val _items = RdOptionalProperty.read(ctx, buffer, __BeSpanRowElementListSerializer)
            val columns = buffer.readList { BeUnitSize.read(ctx, buffer) }
            // Reads back the Int ordinal stored by write, so reordering or inserting BeMarginType
            // constants changes which value a peer decodes; ordinal 0 always maps to the first
            // declared constant.
            val intercellSpacing = buffer.readEnum<BeMarginType>()
            // withId gives the rebuilt grid the rd id read at the start, the same one its sender
            // wrote.
            return BeSpanGrid(_items, columns, intercellSpacing, _enabled, _controlId, _tooltip, _focus, _visible).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSpanGrid)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            RdOptionalProperty.write(ctx, buffer, value._items)
            buffer.writeList(value.columns) { v -> BeUnitSize.write(ctx, buffer, v) }
            buffer.writeInt(value.intercellSpacing.ordinal)
        }
        
        
        /**
         * Built once and shared by read, write and the public constructor, so every items property
         * uses this list marshaller.
         */
        private val __BeSpanRowElementListSerializer = BeSpanRowElement.list()
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //fields
    val items: IOptProperty<List<BeSpanRowElement>> get() = _items
    //initializer
    init {
        // Registers items under the key "items" so it is bound along with this control; columns
        // and intercellSpacing are not reactive and are not added.
        bindableChildren.add("items" to _items)
    }
    
    //secondary constructor
    constructor(
        columns: List<BeUnitSize>,
        intercellSpacing: BeMarginType = BeMarginType.DefaultIntercellSpacing
    ) : this(
        RdOptionalProperty(__BeSpanRowElementListSerializer),
        columns,
        intercellSpacing,
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", FrameworkMarshallers.String),
        RdProperty(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSpanGrid (")
        printer.indent {
            // Print order differs from wire order and affects only the text output.
            print("items = "); _items.print(printer); println()
            print("columns = "); columns.print(printer); println()
            print("intercellSpacing = "); intercellSpacing.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSpanGrid   {
        // Deep-clones each reactive member but reuses the same columns list and spacing value, so
        // the clone shares columns with the original.
        return BeSpanGrid(
            _items.deepClonePolymorphic(),
            columns,
            intercellSpacing,
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
