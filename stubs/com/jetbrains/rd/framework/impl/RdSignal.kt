// Stand-in for the rd library's RdSignal: a signal whose fired values reach the handlers on both ends of the protocol.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.PrettyPrinter

class RdSignal<T>(val valueSerializer: ISerializer<T> = Polymorphic()) : RdReactiveBase(), IAsyncSignal<T> {
    private val signal = Signal<T>()

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdSignal<T> =
            RdSignal(valueSerializer).withId(RdId.read(buffer))

        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSignal<T> = read(ctx, buffer, Polymorphic())

        fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSignal<T>) = value.rdid.write(buffer)
    }

    override fun fire(value: T) {
        sendToWire { buffer -> valueSerializer.write(serializationContext, buffer, value) }
        signal.fire(value)
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = signal.advise(lifetime, handler)

    override fun onWireReceived(buffer: AbstractBuffer) {
        signal.fire(valueSerializer.read(serializationContext, buffer))
    }

    override fun deepClone(): RdSignal<T> = RdSignal(valueSerializer)

    override fun print(printer: PrettyPrinter) = printer.print("RdSignal")
}
