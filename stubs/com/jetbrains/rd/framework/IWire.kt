// Stand-in for the rd library's IWire: sends messages to an id on the other end and routes incoming ones to advised entities.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

interface IWire {
    val connected: IPropertyView<Boolean>
    fun send(id: RdId, writer: (AbstractBuffer) -> Unit)
    fun advise(lifetime: Lifetime, entity: IRdWireable)
}
