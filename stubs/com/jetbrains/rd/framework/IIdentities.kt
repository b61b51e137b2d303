// Stand-in for the rd library's IIdentities: allocates ids for entities created at run time.
package com.jetbrains.rd.framework

interface IIdentities {
    val dynamicKind: IdKind
    fun next(parent: RdId): RdId
}
