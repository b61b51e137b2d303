// Stand-in for the rd library's Identities: odd numbers on the client end, even ones on the server end, mixed into the parent id.
package com.jetbrains.rd.framework

import java.util.concurrent.atomic.AtomicLong

class Identities(override val dynamicKind: IdKind) : IIdentities {
    private val counter = AtomicLong(if (dynamicKind == IdKind.Client) 1L else 2L)

    override fun next(parent: RdId): RdId = parent.mix(counter.getAndAdd(2L))
}
