// Stand-in for the rd library's RdReactiveBase: a bound entity that sends messages to its twin on the other end and receives theirs.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdWireable
import com.jetbrains.rd.util.lifetime.Lifetime

abstract class RdReactiveBase : RdBindableBase(), IRdWireable {
    /** Remote values may be delivered off the protocol's scheduler. */
    var async: Boolean = false
    /** Values held are plain data that need no binding. */
    var optimizeNested: Boolean = false

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        protocol!!.wire.advise(lifetime, this)
    }

    protected val boundProtocol: IProtocol? get() = if (isBound) protocol else null

    /** Sends a message to this entity's twin when bound; returns false when there is nobody to send to. */
    protected fun sendToWire(writer: (AbstractBuffer) -> Unit): Boolean {
        val p = boundProtocol ?: return false
        p.wire.send(rdid, writer)
        return true
    }

    /** Gives a value that is (or holds) entities ids from this end, when bound; values read from the wire keep theirs. */
    protected fun identifyValue(value: Any?) {
        val p = boundProtocol ?: return
        if (value is com.jetbrains.rd.framework.IRdBindable && !value.rdid.isNull) value.identifyPolymorphic(p.identity, value.rdid)
        else value.identifyPolymorphic(p.identity, p.identity.next(rdid))
    }

    abstract override fun onWireReceived(buffer: AbstractBuffer)
}
