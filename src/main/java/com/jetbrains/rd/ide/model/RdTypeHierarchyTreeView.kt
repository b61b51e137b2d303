/*
 * A bindable view model for one type-hierarchy tree. It pairs a fixed view style with three
 * reactive members: a map of items keyed by Int, an optional ready flag and a navigate signal
 * carrying RdTypeHierarchyTreeNavigateArgs. The marshaller writes the rd id, the style and each
 * reactive member in a fixed order, and read rebuilds the view in that order and reattaches the
 * id. The init block registers the reactive members as named bindable children, so they take part
 * when this view is bound.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private. Callers either pass only a style to the secondary
 * constructor, which creates fresh, empty reactive members, or receive an instance from read,
 * which supplies the deserialised ones.
 */
class RdTypeHierarchyTreeView private constructor(
    _style: TypeHierarchyViewStyle,
    private val _items: RdMap<Int, RdTypeHierarchyTreeItem>,
    private val _isReady: RdOptionalProperty<Boolean>,
    private val _navigate: RdSignal<RdTypeHierarchyTreeNavigateArgs>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTreeView> {
        override val _type: KClass<RdTypeHierarchyTreeView> = RdTypeHierarchyTreeView::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeView  {
            // The order on the wire is: rd id, style, items, isReady, navigate. write emits the
            // same sequence, and a change to one side must be matched on the other.
            val id = RdId.read(buffer)
            val style = buffer.readEnum<TypeHierarchyViewStyle>()
            val items = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, RdTypeHierarchyTreeItem) as RdMap<Int, RdTypeHierarchyTreeItem>
            val isReady = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool) as RdOptionalProperty<Boolean>
            val navigate = RdSignal.read(ctx, buffer, RdTypeHierarchyTreeNavigateArgs) as RdSignal<RdTypeHierarchyTreeNavigateArgs>
            // withId puts the id read from the buffer onto the new view, pairing it with the
            // value.rdid that write emits first.
            return RdTypeHierarchyTreeView(style, items, isReady, navigate).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeView)  {
            value.rdid.write(buffer)
            // style is a plain enum field, not a reactive one. It is fixed when the view is built,
            // so it only changes through a newly built or deserialised instance.
            buffer.writeEnum(value.style)
            RdMap.write(ctx, buffer, value._items)
            RdOptionalProperty.write(ctx, buffer, value._isReady)
            RdSignal.write(ctx, buffer, value._navigate)
        }
    }
    //fields
    val style: TypeHierarchyViewStyle = _style
    /**
     * The public getters expose only the reactive interfaces. The concrete RdMap,
     * RdOptionalProperty and RdSignal stay private, for the marshaller and for deepClone.
     */
    val items: IMutableViewableMap<Int, RdTypeHierarchyTreeItem> get() = _items
    val isReady: IOptProperty<Boolean> get() = _isReady
    val navigate: ISignal<RdTypeHierarchyTreeNavigateArgs> get() = _navigate
    //initializer
    init {
        // Only items and isReady get optimizeNested; navigate is left at its default.
        _items.optimizeNested = true
        _isReady.optimizeNested = true
        
        // Each reactive member is added under a fixed name as a bindable child, which is how this
        // view passes its binding on to them. A new reactive member would need the same
        // registration.
        bindableChildren.add("items" to _items)
        bindableChildren.add("isReady" to _isReady)
        bindableChildren.add("navigate" to _navigate)
    }
    //secondary constructor
    constructor(
        style: TypeHierarchyViewStyle
    ) : this(
        _style = style,
        _items = RdMap<Int, RdTypeHierarchyTreeItem>(FrameworkMarshallers.Int, RdTypeHierarchyTreeItem),
        _isReady = RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        _navigate = RdSignal<RdTypeHierarchyTreeNavigateArgs>(RdTypeHierarchyTreeNavigateArgs)
    )
    //equals trivial
    //hash code trivial
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeHierarchyTreeView (")
        printer.indent {
            print("style = "); style.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("isReady = "); _isReady.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdTypeHierarchyTreeView   {
        // Builds a new view through the private constructor with the same style and deep copies of
        // the three reactive members. Unlike read, it applies no withId.
        return RdTypeHierarchyTreeView(
            style,
            _items.deepClonePolymorphic(),
            _isReady.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic()
        )
    }
    //contexts
}
