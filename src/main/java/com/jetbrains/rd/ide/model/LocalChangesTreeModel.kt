/*
 * Holds a reactive model made of an optional list of integers and a map from integer keys to
 * RdLocalChangesItem values, both registered as bindable children of this object. The companion
 * marshaller writes the object's id, then the roots property, then the nodes map, and reads them
 * back in that same order. The public constructor builds empty children, while the private one is
 * used by deserialization and deepClone to take children that already exist.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LocalChangesTreeModel private constructor(
    private val _roots: RdOptionalProperty<List<Int>>,
    private val _nodes: RdMap<Int, RdLocalChangesItem>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<LocalChangesTreeModel> {
        override val _type: KClass<LocalChangesTreeModel> = LocalChangesTreeModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LocalChangesTreeModel  {
            // Reading must follow the write order exactly (id, roots, nodes), or every later field
            // will be read from the wrong bytes.
            val _id = RdId.read(buffer)
            val _roots = RdOptionalProperty.read(ctx, buffer, __IntListSerializer)
            val _nodes = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, RdLocalChangesItem)
            // withId gives the rebuilt object the id written by the other side, so both ends refer
            // to the same entity.
            return LocalChangesTreeModel(_roots, _nodes).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LocalChangesTreeModel)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._roots)
            RdMap.write(ctx, buffer, value._nodes)
        }
        
        
        /**
         * A single list marshaller is shared by read and the no-argument constructor, so both
         * encode roots the same way.
         */
        private val __IntListSerializer = FrameworkMarshallers.Int.list()
    }
    //fields
    val roots: IOptProperty<List<Int>> get() = _roots
    val nodes: IMutableViewableMap<Int, RdLocalChangesItem> get() = _nodes
    //initializer
    init {
        _roots.optimizeNested = true
        _nodes.optimizeNested = true
    }
    
    init {
        // Registering each child under a name makes it bind and unbind together with this model;
        // without this, changes to roots or nodes would not be connected.
        bindableChildren.add("roots" to _roots)
        bindableChildren.add("nodes" to _nodes)
    }
    
    //secondary constructor
    constructor() : this(
        RdOptionalProperty<List<Int>>(__IntListSerializer),
        RdMap<Int, RdLocalChangesItem>(FrameworkMarshallers.Int, RdLocalChangesItem)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LocalChangesTreeModel (")
        printer.indent {
            print("roots = "); _roots.print(printer); println()
            print("nodes = "); _nodes.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LocalChangesTreeModel   {
        return LocalChangesTreeModel(
            _roots.deepClonePolymorphic(),
            _nodes.deepClonePolymorphic()
        )
    }
}
