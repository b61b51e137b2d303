/*
 * Holds a reactive string-to-string map that can be bound into an rd protocol and sent across it.
 * The companion marshaller writes the object's rdid and then the map, and reads them back in that
 * same order, attaching the id with withId. The public no-argument constructor builds an empty map
 * that uses string serializers for both keys and values. The init blocks mark the map for nested
 * optimization and register it as the bindable child "data", and print and deepClone both work
 * through that one map.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdCustomData private constructor(
    private val _data: RdMap<String, String>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdCustomData> {
        override val _type: KClass<RdCustomData> = RdCustomData::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCustomData  {
            val _id = RdId.read(buffer)
            // Keys and values both use the framework string marshaller; the casts only fit its
            // declared type to ISerializer<String>.
            val _data = RdMap.read(ctx, buffer, FrameworkMarshallers.String as ISerializer<String>, FrameworkMarshallers.String as ISerializer<String>)
            // withId puts back the rdid read first, so the rebuilt object keeps the identity it
            // was written with.
            return RdCustomData(_data).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCustomData)  {
            value.rdid.write(buffer)
            RdMap.write(ctx, buffer, value._data)
        }
        
        
    }
    //fields
    val data: IMutableViewableMap<String, String> get() = _data
    //initializer
    init {
        _data.optimizeNested = true
    }
    
    init {
        // Registering the map under "data" makes it a child that is bound along with this object.
        bindableChildren.add("data" to _data)
    }
    
    //secondary constructor
    constructor() : this(
        RdMap<String, String>(FrameworkMarshallers.String, FrameworkMarshallers.String)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCustomData (")
        printer.indent {
            print("data = "); _data.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdCustomData   {
        // The clone wraps a deep copy of the map in a new instance; withId is not called, so the
        // rdid is not carried over here.
        return RdCustomData(_data.deepClonePolymorphic())
    }
}
