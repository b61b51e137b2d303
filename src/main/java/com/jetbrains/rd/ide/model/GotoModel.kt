/*
 * Keeps a reactive map of search popups keyed by GotoKey and registers the marshallers its keys
 * and values need. The public no-argument constructor builds the map with a polymorphic key
 * marshaller, so any registered GotoKey subtype can be used as a key. The init block then adds the
 * map as a bindable child named searchPopups, so it binds along with the extension. Printing and
 * deep cloning each work through that single map.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class GotoModel private constructor(
    private val _searchPopups: RdMap<GotoKey, SearchPopup>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers each marshaller that the map's keys and values may need. GotoKind is added
         * through its marshaller property rather than as a companion object like the others.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SearchItemData)
            serializers.register(GotoResultList)
            serializers.register(GotoKindEnumKey)
            serializers.register(GotoIdKey)
            serializers.register(GotoKind.marshaller)
            serializers.register(SearchPopup)
            serializers.register(GotoInput)
            serializers.register(GotoKey_Unknown)
        }
        
        
        const val serializationHash = 6098423068794723L
        
    }
    override val serializersOwner: ISerializersOwner get() = GotoModel
    override val serializationHash: Long get() = GotoModel.serializationHash
    
    //fields
    val searchPopups: IMutableViewableMap<GotoKey, SearchPopup> get() = _searchPopups
    //initializer
    init {
        // Without this entry, the map would not be bound or addressable by name when the extension
        // binds.
        bindableChildren.add("searchPopups" to _searchPopups)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdMap<GotoKey, SearchPopup>(AbstractPolymorphic(GotoKey), SearchPopup)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GotoModel (")
        printer.indent {
            print("searchPopups = "); _searchPopups.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): GotoModel   {
        // Goes through the private constructor, so the init block also registers the copied map as
        // the clone's own child, separate from the original's.
        return GotoModel(
            _searchPopups.deepClonePolymorphic()
        )
    }
}
