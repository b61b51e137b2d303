/*
 * Holds the shared state of one custom lookup popup as a bindable rd model made of seven reactive
 * properties and two remote calls. The public constructor creates fresh children from the
 * serializers cached in the companion. The companion's read rebuilds a model from a buffer through
 * the private constructor. Both paths run the init blocks, which tune the properties and register
 * every child under a name. write emits the model's RdId, id, ownerId, then each child in
 * declaration order, and read must consume them in that same order. deepClone and print walk the
 * same children in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CustomLookupModel private constructor(
    val id: Int,
    val ownerId: String,
    private val _isShown: RdOptionalProperty<Boolean>,
    private val _items: RdProperty<CustomLookupItemsModel?>,
    private val _selectedIndex: RdOptionalProperty<Int>,
    private val _lastVisibleIndex: RdOptionalProperty<Int>,
    private val _calculating: RdOptionalProperty<Boolean>,
    private val _focusDegree: RdOptionalProperty<FocusDegreeModel>,
    private val _prefix: RdOptionalProperty<String>,
    private val _itemSelected: RdCall<CompleteData?, Boolean>,
    private val _queryItems: RdCall<IndexRange, List<CompletionItem>>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CustomLookupModel> {
        override val _type: KClass<CustomLookupModel> = CustomLookupModel::class
        /**
         * These serializers are built once and shared by read and the public constructor; the
         * nullable wrappers let items and itemSelected's argument carry null.
         */
        private val __CustomLookupItemsModelNullableSerializer = CustomLookupItemsModel.nullable()
        private val __CompleteDataNullableSerializer = CompleteData.nullable()
        private val __CompletionItemListSerializer = CompletionItem.list()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomLookupModel  {
            // The RdId comes first because write emits value.rdid before anything else; it is
            // attached to the rebuilt model by withId at the end.
            val _id = RdId.read(buffer)
            val id = buffer.readInt()
            val ownerId = buffer.readString()
            val _isShown = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // items is a full RdProperty over a nullable type, so it always holds a value, null at
            // first, whereas the optional properties can be unset.
            val _items = RdProperty.read(ctx, buffer, __CustomLookupItemsModelNullableSerializer)
            val _selectedIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _lastVisibleIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _calculating = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _focusDegree = RdOptionalProperty.read(ctx, buffer, FocusDegreeModel.marshaller)
            val _prefix = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // itemSelected takes a possibly null CompleteData and answers with a Boolean.
            val _itemSelected = RdCall.read(ctx, buffer, __CompleteDataNullableSerializer, FrameworkMarshallers.Bool)
            // The IndexRange companion itself is passed as the request marshaller, and the reply
            // is a list of CompletionItem.
            val _queryItems = RdCall.read(ctx, buffer, IndexRange, __CompletionItemListSerializer)
            // withId gives the rebuilt model the identity read at the start, so it keeps the RdId
            // written by the other side.
            return CustomLookupModel(id, ownerId, _isShown, _items, _selectedIndex, _lastVisibleIndex, _calculating, _focusDegree, _prefix, _itemSelected, _queryItems).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomLookupModel) {
            // The rdid, id and ownerId are written first, then the seven properties, then the two
            // calls; this sequence mirrors read field by field.
            value.rdid.write(buffer)
            buffer.writeInt(value.id)
            buffer.writeString(value.ownerId)
            value._isShown.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._items.let { v -> RdProperty.write(ctx, buffer, v) }
            value._selectedIndex.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._lastVisibleIndex.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._calculating.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._focusDegree.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._prefix.let { v -> RdOptionalProperty.write(ctx, buffer, v) }
            value._itemSelected.let { v -> RdCall.write(ctx, buffer, v) }
            value._queryItems.let { v -> RdCall.write(ctx, buffer, v) }
        }
        
        
    }
    //fields
    val isShown: IOptProperty<Boolean> get() = _isShown
    /**
     * Each getter hands out its child through a reactive interface type, while the calls below are
     * exposed as RdCall directly.
     */
    val items: IProperty<CustomLookupItemsModel?> get() = _items
    val selectedIndex: IOptProperty<Int> get() = _selectedIndex
    val lastVisibleIndex: IOptProperty<Int> get() = _lastVisibleIndex
    val calculating: IOptProperty<Boolean> get() = _calculating
    val focusDegree: IOptProperty<FocusDegreeModel> get() = _focusDegree
    val prefix: IOptProperty<String> get() = _prefix
    val itemSelected: RdCall<CompleteData?, Boolean> get() = _itemSelected
    val queryItems: RdCall<IndexRange, List<CompletionItem>> get() = _queryItems
    //initializer
    init {
        // optimizeNested is set on all seven properties and on neither of the two calls.
        _isShown.optimizeNested = true
        _items.optimizeNested = true
        _selectedIndex.optimizeNested = true
        _lastVisibleIndex.optimizeNested = true
        _calculating.optimizeNested = true
        _focusDegree.optimizeNested = true
        _prefix.optimizeNested = true
    }
    
    init {
        // Each child is added under a name string, and the model treats every registered entry as
        // a bindable child; a child left out of this list would not be registered with the model.
        bindableChildren.add("isShown" to _isShown)
        bindableChildren.add("items" to _items)
        bindableChildren.add("selectedIndex" to _selectedIndex)
        bindableChildren.add("lastVisibleIndex" to _lastVisibleIndex)
        bindableChildren.add("calculating" to _calculating)
        bindableChildren.add("focusDegree" to _focusDegree)
        bindableChildren.add("prefix" to _prefix)
        bindableChildren.add("itemSelected" to _itemSelected)
        bindableChildren.add("queryItems" to _queryItems)
    }
    
    //secondary constructor
    constructor(
        id: Int,
        ownerId: String
    ) : this(
        id,
        ownerId,
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdProperty(null, __CustomLookupItemsModelNullableSerializer),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FocusDegreeModel.marshaller),
        RdOptionalProperty(FrameworkMarshallers.String),
        RdCall(__CompleteDataNullableSerializer, FrameworkMarshallers.Bool),
        RdCall(IndexRange, __CompletionItemListSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Fields print in the same order as the wire layout, with properties and calls printing
        // themselves through their own print.
        printer.println("CustomLookupModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("ownerId = "); ownerId.print(printer); println()
            print("isShown = "); _isShown.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("selectedIndex = "); _selectedIndex.print(printer); println()
            print("lastVisibleIndex = "); _lastVisibleIndex.print(printer); println()
            print("calculating = "); _calculating.print(printer); println()
            print("focusDegree = "); _focusDegree.print(printer); println()
            print("prefix = "); _prefix.print(printer); println()
            print("itemSelected = "); _itemSelected.print(printer); println()
            print("queryItems = "); _queryItems.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CustomLookupModel   {
        // The copy goes through the private constructor, so both init blocks run again for the
        // cloned children; id and ownerId are reused as they are.
        return CustomLookupModel(
            id,
            ownerId,
            _isShown.deepClonePolymorphic(),
            _items.deepClonePolymorphic(),
            _selectedIndex.deepClonePolymorphic(),
            _lastVisibleIndex.deepClonePolymorphic(),
            _calculating.deepClonePolymorphic(),
            _focusDegree.deepClonePolymorphic(),
            _prefix.deepClonePolymorphic(),
            _itemSelected.deepClonePolymorphic(),
            _queryItems.deepClonePolymorphic()
        )
    }
}
