/*
 * Models a project-view pane whose content is shared over the rd protocol: a map of items keyed by
 * integer, a nullable selected key, a nullable-int update signal, and three remote calls that
 * expand by key, expand by path (returning a key) and navigate. The companion marshaller reads and
 * writes the inherited pane fields first and this pane's reactive members after them. Each
 * reactive member is registered under its own name in `bindableChildren`. The public constructor
 * starts every member empty, and `deepClone` copies each reactive member while reusing the plain
 * values.
 */
package com.jetbrains.codeWithMe.model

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
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdProjectViewAsyncPane private constructor(
  private val _items: RdMap<Int, RdProjectViewItem>,
  private val _selection: RdProperty<Int?>,
  private val _update: RdSignal<Int?>,
  private val _expand: RdCall<Int, Unit>,
  private val _expandByPath: RdCall<String, Int>,
  private val _navigate: RdCall<RdProjectViewNavigation, Unit>,
  id: String,
  name: String,
  weight: Int,
  icon: IconModel?,
  popupActionGroup: String,
  _activate: RdSignal<Unit>
) : RdProjectViewPaneBase(id, name, weight, icon, popupActionGroup, _activate)
 {
    
    companion object : IMarshaller<RdProjectViewAsyncPane> {
        override val _type: KClass<RdProjectViewAsyncPane> = RdProjectViewAsyncPane::class
        
        // base pane fields come first, then this pane's own members
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectViewAsyncPane  {
            // The wire id is read first and attached at the end through `withId`. Every later read
            // must follow the exact order used in `write`, or each field after the first mismatch
            // is decoded from the wrong bytes.
            val _id = RdId.read(buffer)
            val id = buffer.readString()
            val name = buffer.readString()
            val weight = buffer.readInt()
            // The icon is optional, so the nullable helper wraps it; when an icon is present, its
            // concrete `IconModel` subtype is read polymorphically rather than with a fixed
            // marshaller.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val popupActionGroup = buffer.readString()
            val _activate = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The items map uses Int keys and the item type's own companion marshaller for values,
            // matching the map the public constructor creates.
            val _items = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, RdProjectViewItem)
            // Selection and update share one nullable-Int marshaller, so a null selection or a
            // null update payload survives the round trip.
            val _selection = RdProperty.read(ctx, buffer, __IntNullableSerializer)
            val _update = RdSignal.read(ctx, buffer, __IntNullableSerializer)
            val _expand = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Void)
            val _expandByPath = RdCall.read(ctx, buffer, FrameworkMarshallers.String, FrameworkMarshallers.Int)
            val _navigate = RdCall.read(ctx, buffer, RdProjectViewNavigation, FrameworkMarshallers.Void)
            // `withId` gives the rebuilt pane the id that was read, so it keeps the sender's
            // identity rather than starting without one.
            return RdProjectViewAsyncPane(_items, _selection, _update, _expand, _expandByPath, _navigate, id, name, weight, icon, popupActionGroup, _activate).withId(_id)
        }
        
        /**
         * Mirrors `read` step for step; adding, removing or reordering a field here needs the same
         * change in `read`.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectViewAsyncPane)  {
            value.rdid.write(buffer)
            buffer.writeString(value.id)
            buffer.writeString(value.name)
            buffer.writeInt(value.weight)
            // Writes the icon through the nullable helper and serializes a present icon
            // polymorphically, the counterpart of the polymorphic read above.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.popupActionGroup)
            RdSignal.write(ctx, buffer, value._activate)
            RdMap.write(ctx, buffer, value._items)
            RdProperty.write(ctx, buffer, value._selection)
            RdSignal.write(ctx, buffer, value._update)
            RdCall.write(ctx, buffer, value._expand)
            RdCall.write(ctx, buffer, value._expandByPath)
            RdCall.write(ctx, buffer, value._navigate)
        }
        
        /**
         * Wraps the Int marshaller so that null can be encoded. It is used by `read` and by the
         * public constructor for both the selection property and the update signal.
         */
        private val __IntNullableSerializer = FrameworkMarshallers.Int.nullable()
    }
    
    /**
     * Exposes the map, property and signal only through their reactive interfaces, while the three
     * calls stay typed as `RdCall`.
     */
    val items: IMutableViewableMap<Int, RdProjectViewItem> get() = _items
    val selection: IProperty<Int?> get() = _selection
    val update: ISignal<Int?> get() = _update
    val expand: RdCall<Int, Unit> get() = _expand
    val expandByPath: RdCall<String, Int> get() = _expandByPath
    val navigate: RdCall<RdProjectViewNavigation, Unit> get() = _navigate
    //initializer
    init {
        // The flag is set only on items and selection; the update signal and the calls keep their
        // default.
        _items.optimizeNested = true
        _selection.optimizeNested = true
    }

    init {
        // Each reactive member is registered in `bindableChildren` with a name matching its field.
        // The inherited `_activate` is not added here.
        bindableChildren.add("items" to _items)
        bindableChildren.add("selection" to _selection)
        bindableChildren.add("update" to _update)
        bindableChildren.add("expand" to _expand)
        bindableChildren.add("expandByPath" to _expandByPath)
        bindableChildren.add("navigate" to _navigate)
    }
    
    //secondary constructor
    constructor(
        id: String,
        name: String,
        weight: Int,
        icon: IconModel?,
        popupActionGroup: String
    ) : this(
        RdMap<Int, RdProjectViewItem>(FrameworkMarshallers.Int, RdProjectViewItem),
        RdProperty<Int?>(null, __IntNullableSerializer),
        RdSignal<Int?>(__IntNullableSerializer),
        RdCall<Int, Unit>(FrameworkMarshallers.Int, FrameworkMarshallers.Void),
        RdCall<String, Int>(FrameworkMarshallers.String, FrameworkMarshallers.Int),
        RdCall<RdProjectViewNavigation, Unit>(RdProjectViewNavigation, FrameworkMarshallers.Void),
        id,
        name,
        weight,
        icon,
        popupActionGroup,
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints this pane's own members before the inherited fields, which is the reverse of the
        // wire order used by `read` and `write`.
        printer.println("RdProjectViewAsyncPane (")
        printer.indent {
            print("items = "); _items.print(printer); println()
            print("selection = "); _selection.print(printer); println()
            print("update = "); _update.print(printer); println()
            print("expand = "); _expand.print(printer); println()
            print("expandByPath = "); _expandByPath.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("id = "); id.print(printer); println()
            print("name = "); name.print(printer); println()
            print("weight = "); weight.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("popupActionGroup = "); popupActionGroup.print(printer); println()
            print("activate = "); _activate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdProjectViewAsyncPane   {
        // The reactive members, including the inherited activate signal, are deep-cloned. The id,
        // name, weight, icon and action group are passed through as they are, and no wire id is
        // set on the copy.
        return RdProjectViewAsyncPane(
            _items.deepClonePolymorphic(),
            _selection.deepClonePolymorphic(),
            _update.deepClonePolymorphic(),
            _expand.deepClonePolymorphic(),
            _expandByPath.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic(),
            id,
            name,
            weight,
            icon,
            popupActionGroup,
            _activate.deepClonePolymorphic()
        )
    }
}
