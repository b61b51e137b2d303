// Stand-in for the rd library's bindable helpers: give ids, bind and clone values that may be entities, lists or arrays of entities.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IIdentities
import com.jetbrains.rd.framework.IRdBindable
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T : IRdBindable> T.withId(id: RdId): T {
    require(rdid.isNull) { "Already has id $rdid" }
    rdid = id
    return this
}

fun Any?.identifyPolymorphic(identities: IIdentities, id: RdId) {
    when (this) {
        is IRdBindable -> identify(identities, id)
        is List<*> -> forEachIndexed { i, v -> v.identifyPolymorphic(identities, id.mix(i)) }
        is Array<*> -> forEachIndexed { i, v -> v.identifyPolymorphic(identities, id.mix(i)) }
    }
}

fun Any?.bindPolymorphic(lifetime: Lifetime, parent: IRdDynamic, name: String) {
    when (this) {
        is IRdBindable -> bind(lifetime, parent, name)
        is List<*> -> forEachIndexed { i, v -> v.bindPolymorphic(lifetime, parent, "$name[$i]") }
        is Array<*> -> forEachIndexed { i, v -> v.bindPolymorphic(lifetime, parent, "$name[$i]") }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> T.deepClonePolymorphic(): T = when (this) {
    is IRdBindable -> deepClone() as T
    is List<*> -> map { it.deepClonePolymorphic() } as T
    is Array<*> -> java.util.Arrays.copyOf(this, size).also { a -> for (i in a.indices) (a as Array<Any?>)[i] = a[i].deepClonePolymorphic() } as T
    else -> this
}
