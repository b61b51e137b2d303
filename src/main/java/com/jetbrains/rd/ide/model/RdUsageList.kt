/*
 * Defines a bindable protocol node for one usage list. It holds a string id and a reactive list
 * whose elements are batches of polymorphic usages. It also exposes two navigation signals and a
 * call that takes an Int and returns a Boolean. The companion marshaller reads and writes these
 * members in one fixed order. Both paths also install a serialization context that uses this
 * instance as the intern root under "UsagesInternScope". The serializationContext property throws
 * until one of those two paths has run on the instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readVoid
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.writeVoid
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdUsageList private constructor(
    val listId: String,
    val generatorPlease: Unit,
    private val _items: RdList<List<RdUsageBase>>,
    private val _navigateTo: RdSignal<RdUsageNavigationData>,
    private val _navigateToGroup: RdSignal<RdUsageGroupNavigationData>,
    private val _updateItem: RdCall<Int, Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdUsageList> {
        override val _type: KClass<RdUsageList> = RdUsageList::class
        
        /**
         * Each list element is itself a list, and each usage inside it is read or written through
         * RdUsageBase's polymorphic companion, so subclasses keep their concrete type.
         */
        private val __RdUsageBaseListSerializer = AbstractPolymorphic(RdUsageBase.Companion).list()
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageList  {
            // The read order must match write exactly: id, listId, the void marker, items,
            // navigateTo, navigateToGroup, updateItem. Changing one side alone misaligns every
            // later field in the buffer.
            val _id = RdId.read(buffer)
            val listId = buffer.readString()
            // generatorPlease carries only Unit, so readVoid and writeVoid keep its slot in the
            // sequence without carrying data.
            val generatorPlease = buffer.readVoid()
            val _items = RdList.read(ctx, buffer, __RdUsageBaseListSerializer)
            val _navigateTo = RdSignal.read(ctx, buffer, RdUsageNavigationData)
            val _navigateToGroup = RdSignal.read(ctx, buffer, RdUsageGroupNavigationData)
            val _updateItem = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
            // withId gives the rebuilt instance the id read from the stream, so both sides refer
            // to the same entity.
            val res = RdUsageList(listId, generatorPlease, _items, _navigateTo, _navigateToGroup, _updateItem).withId(_id)
            // Until this assignment, serializationContext on the new instance would throw.
            res.mySerializationContext = ctx.withInternRootsHere(res, "UsagesInternScope")
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageList)  {
            value.rdid.write(buffer)
            buffer.writeString(value.listId)
            buffer.writeVoid(value.generatorPlease)
            RdList.write(ctx, buffer, value._items)
            RdSignal.write(ctx, buffer, value._navigateTo)
            RdSignal.write(ctx, buffer, value._navigateToGroup)
            RdCall.write(ctx, buffer, value._updateItem)
            // The sending side installs the same intern-root context, so an instance is usable
            // after either read or write.
            value.mySerializationContext = ctx.withInternRootsHere(value, "UsagesInternScope")
        }
        
        
    }
    //fields
    val items: IMutableViewableList<List<RdUsageBase>> get() = _items
    val navigateTo: ISignal<RdUsageNavigationData> get() = _navigateTo
    val navigateToGroup: ISignal<RdUsageGroupNavigationData> get() = _navigateToGroup
    /**
     * Exposed as the full RdCall rather than a narrower interface, so holders can both invoke it
     * and attach handlers.
     */
    val updateItem: RdCall<Int, Boolean> get() = _updateItem
    //initializer
    init {
        // Set in init so the flags hold for instances built by the secondary constructor, by read
        // and by deepClone alike.
        _items.optimizeNested = true
        _updateItem.async = true
    }
    
    init {
        // Only children registered here are bound together with this node. A new reactive member
        // needs its own entry under a distinct name.
        bindableChildren.add("items" to _items)
        bindableChildren.add("navigateTo" to _navigateTo)
        bindableChildren.add("navigateToGroup" to _navigateToGroup)
        bindableChildren.add("updateItem" to _updateItem)
    }
    
    //secondary constructor
    constructor(
        listId: String,
        generatorPlease: Unit
    ) : this(
        listId,
        generatorPlease,
        RdList<List<RdUsageBase>>(__RdUsageBaseListSerializer),
        RdSignal(RdUsageNavigationData),
        RdSignal(RdUsageGroupNavigationData),
        RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageList (")
        printer.indent {
            print("listId = "); listId.print(printer); println()
            print("generatorPlease = "); generatorPlease.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("navigateTo = "); _navigateTo.print(printer); println()
            print("navigateToGroup = "); _navigateToGroup.print(printer); println()
            print("updateItem = "); _updateItem.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdUsageList   {
        // The clone shares listId and copies each reactive child. Its private context starts as
        // null, so serializationContext throws on the clone until it is read or written.
        return RdUsageList(
            listId,
            generatorPlease,
            _items.deepClonePolymorphic(),
            _navigateTo.deepClonePolymorphic(),
            _navigateToGroup.deepClonePolymorphic(),
            _updateItem.deepClonePolymorphic()
        )
    }
    //contexts
    private var mySerializationContext: SerializationCtx? = null
    /**
     * This fails with an error naming the location instead of returning null, because children
     * need a real context to serialize interned values.
     */
    override val serializationContext: SerializationCtx
        get() = mySerializationContext ?: error("Attempting to get serialization context too soon for $location")
}
