// Stand-in for the rd library's interning helpers: values go as an intern id when the scope has a root, in full otherwise.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdInternRoot
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId

fun <T : Any> SerializationCtx.readInterned(buffer: AbstractBuffer, internKey: String, readValueDelegate: (SerializationCtx, AbstractBuffer) -> T): T {
    val root = internRoots[internKey] ?: return readValueDelegate(this, buffer)
    val id = buffer.readInternId()
    return if (id.isValid) root.unIntern(id) else readValueDelegate(this, buffer)
}

fun <T : Any> SerializationCtx.writeInterned(buffer: AbstractBuffer, value: T, internKey: String, writeValueDelegate: (SerializationCtx, AbstractBuffer, T) -> Unit) {
    val root = internRoots[internKey]
    if (root == null) {
        writeValueDelegate(this, buffer, value)
        return
    }
    val id = root.intern(value)
    buffer.writeInternId(id)
    if (!id.isValid) writeValueDelegate(this, buffer, value)
}

/** A context with an intern root for each scope name, each held by [owner] as a child (made once per owner). */
fun SerializationCtx.withInternRootsHere(owner: RdBindableBase, vararg newRoots: String): SerializationCtx {
    val added = newRoots.associateWith { name ->
        val childName = "${name}InternRoot"
        @Suppress("UNCHECKED_CAST")
        val existing = owner.bindableChildren.firstOrNull { it.first == childName }?.second as IInternRoot<Any>?
        existing ?: RdInternRoot<Any>().also { root ->
            if (!owner.rdid.isNull) root.rdid = owner.rdid.mix(".$childName")
            owner.bindableChildren.add(childName to root)
        }
    }
    return copy(internRoots = internRoots + added)
}
