// Stand-in for the rd library's property base: holds a value, sends local changes to the twin entity and applies the twin's changes.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IIdentities
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.framework.base.bindPolymorphic
import com.jetbrains.rd.framework.base.identifyPolymorphic
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

abstract class RdPropertyBase<T>(val valueSerializer: ISerializer<T>) : RdReactiveBase() {
    @Volatile
    protected var hasValueInternal = false
    @Volatile
    protected var current: T? = null
    /** Set on this end while unbound: sent to the twin on bind. */
    @Volatile
    private var pendingSend = false
    private var valueLifetimes: SequentialLifetimes? = null

    protected val changeSignal = Signal<T>()
    val change: ISource<T> get() = changeSignal

    @Suppress("UNCHECKED_CAST")
    protected fun setLocal(newValue: T) {
        if (hasValueInternal && current == newValue) return
        hasValueInternal = true
        current = newValue
        if (isBound) {
            identifyValue(newValue)
            sendValue(newValue)
            bindValue(newValue)
        } else pendingSend = true
        changeSignal.fire(newValue)
    }

    /** Stores a value read from a model's payload (the twin has it already). */
    internal fun initValue(value: T) {
        hasValueInternal = true
        current = value
    }

    private fun sendValue(value: T) {
        sendToWire { buffer -> valueSerializer.write(serializationContext, buffer, value) }
    }

    private fun bindValue(value: T) {
        val lt = valueLifetimes?.next() ?: return
        value.bindPolymorphic(lt, this, "\$")
    }

    @Suppress("UNCHECKED_CAST")
    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        valueLifetimes = SequentialLifetimes(lifetime)
        if (hasValueInternal) {
            val v = current as T
            identifyValue(v)
            if (pendingSend) sendValue(v)
            bindValue(v)
        }
        pendingSend = false
    }

    @Suppress("UNCHECKED_CAST")
    override fun identify(identities: IIdentities, id: RdId) {
        super.identify(identities, id)
        if (hasValueInternal) {
            val v = current
            if (v is com.jetbrains.rd.framework.IRdBindable && v.rdid.isNull) v.identify(identities, identities.next(rdid))
            else v.identifyPolymorphic(identities, identities.next(rdid))
        }
    }

    /**
     * Every incoming value is applied. The library's property also tracks a master version and
     * drops incoming changes that are stale.
     */
    override fun onWireReceived(buffer: AbstractBuffer) {
        val value = valueSerializer.read(serializationContext, buffer)
        hasValueInternal = true
        current = value
        bindValue(value)
        changeSignal.fire(value)
    }

    protected fun writeValue(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeBoolean(hasValueInternal)
        @Suppress("UNCHECKED_CAST")
        if (hasValueInternal) valueSerializer.write(ctx, buffer, current as T)
    }

    override fun print(printer: PrettyPrinter) {
        if (hasValueInternal) current.print(printer) else printer.print("<not initialized>")
    }
}
