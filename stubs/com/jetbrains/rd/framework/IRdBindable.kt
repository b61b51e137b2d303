// Stand-in for the rd library's IRdBindable: an entity that gets an id and is bound under a parent for a lifetime.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

interface IRdBindable : IRdDynamic {
    var rdid: RdId
    fun identify(identities: IIdentities, id: RdId)
    fun bind(lf: Lifetime, parent: IRdDynamic, name: String)
    fun deepClone(): IRdBindable
}
