/*
 * Carries raw byte arrays in both directions through two async signals, toGuest and toHost. The
 * public getters expose them only as IAsyncSignal. The companion acts as the marshaller: write
 * emits the model's id and then the two signals, and read consumes them in that same order to
 * rebuild the model with its id.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ProjectorTransportModel private constructor(
    private val _toGuest: RdSignal<ByteArray>,
    private val _toHost: RdSignal<ByteArray>
) : RdBindableBase() {
    
    //initializer
    init {
        // Both signals are marked async before anything else uses them, which matches the
        // IAsyncSignal type the getters return.
        _toGuest.async = true
        _toHost.async = true
    }
    
    init {
        bindableChildren.add("toGuest" to _toGuest)
        bindableChildren.add("toHost" to _toHost)
    }
    
    //fields
    val toGuest: IAsyncSignal<ByteArray> get() = _toGuest
    val toHost: IAsyncSignal<ByteArray> get() = _toHost
    
    //secondary constructor
    constructor() : this(
        RdSignal<ByteArray>(FrameworkMarshallers.ByteArray),
        RdSignal<ByteArray>(FrameworkMarshallers.ByteArray)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ProjectorTransportModel (")
        printer.indent {
            print("toGuest = "); _toGuest.print(printer); println()
            print("toHost = "); _toHost.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ProjectorTransportModel  {
        return ProjectorTransportModel(
            _toGuest.deepClonePolymorphic(),
            _toHost.deepClonePolymorphic()
        )
    }
    
    companion object : IMarshaller<ProjectorTransportModel> {
        override val _type: KClass<ProjectorTransportModel> = ProjectorTransportModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProjectorTransportModel  {
            // The read order must mirror write: id, then toGuest, then toHost. If the two signal
            // reads were swapped, each payload stream would be tied to the wrong direction.
            val _id = RdId.read(buffer)
            val _toGuest = RdSignal.read(ctx, buffer, FrameworkMarshallers.ByteArray) as RdSignal<ByteArray>
            val _toHost = RdSignal.read(ctx, buffer, FrameworkMarshallers.ByteArray) as RdSignal<ByteArray>
            // withId gives the rebuilt model the id that was read, so it keeps the identity
            // written by the other side.
            return ProjectorTransportModel(_toGuest, _toHost).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProjectorTransportModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._toGuest)
            RdSignal.write(ctx, buffer, value._toHost)
        }
    }
}
