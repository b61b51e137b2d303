/*
 * Defines a protocol extension holding one map from integer keys to RdTypeHierarchyTree values,
 * exposed as sessions. The companion registers the marshallers this model needs, and each instance
 * reports that companion and its hash as its serialization owner. The map is bound as a child of
 * the extension, and deep cloning copies it into a fresh model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class TypeHierarchyModel private constructor(
    private val _sessions: RdMap<Int, RdTypeHierarchyTree>
) : RdExtBase() {
    companion object : ISerializersOwner {
        
        /**
         * Registers seven marshallers, including the view-style enum and the tree, so that values
         * of these types can be read and written through this model's serializers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(TypeHierarchyViewStyle.marshaller)
            serializers.register(RdTypeHierarchyTreeSelectedItemConstant)
            serializers.register(RdTypeHierarchyTreeItem)
            serializers.register(RdTypeHierarchyTreeView)
            serializers.register(RdTypeHierarchyTree)
            serializers.register(RdTypeHierarchyTreeNavigateArgs)
            serializers.register(RdTypeHierarchyTreeBuildViewArgs)
        }
        
        
        const val serializationHash = 8689536043556982272L
        
    }
    override val serializersOwner: ISerializersOwner get() = TypeHierarchyModel
    override val serializationHash: Long get() = TypeHierarchyModel.serializationHash
    
    //fields
    val sessions: IMutableViewableMap<Int, RdTypeHierarchyTree> get() = _sessions
    //initializer
    init {
        // Listing the map under the name sessions ties it to this extension's binding; the public
        // sessions property is only a typed view of the same map.
        bindableChildren.add("sessions" to _sessions)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdMap<Int, RdTypeHierarchyTree>(FrameworkMarshallers.Int, RdTypeHierarchyTree)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TypeHierarchyModel (")
        printer.indent {
            print("sessions = "); _sessions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TypeHierarchyModel   {
        // The clone gets a deep polymorphic copy of the map rather than sharing the original, so
        // the two models change independently.
        return TypeHierarchyModel(
            _sessions.deepClonePolymorphic()
        )
    }
}
