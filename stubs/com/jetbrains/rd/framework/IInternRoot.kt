// Stand-in for the rd library's IInternRoot: gives values short ids that both ends know once the value was sent.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.InternId

interface IInternRoot<TBase : Any> : IRdBindable {
    /** The id of [value] if it is interned already, otherwise an invalid id. */
    fun tryGetInterned(value: TBase): InternId
    /** The id of [value], interning it (and sending it to the other end) if needed; invalid while unbound. */
    fun intern(value: TBase): InternId
    fun <T : TBase> unIntern(id: InternId): T
    fun remove(value: TBase)
}
