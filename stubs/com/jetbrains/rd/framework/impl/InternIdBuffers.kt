// Stand-in for the rd library's intern id helpers: an id goes on the wire as the sender sees it and is read as the receiver sees it.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer

fun AbstractBuffer.writeInternId(id: InternId) = writeInt(id.value)

fun AbstractBuffer.readInternId(): InternId {
    val raw = readInt()
    return if (raw < 0) InternId.invalid else InternId(raw xor 1)
}

@JvmName("writeInternIdTo")
fun writeInternId(buffer: AbstractBuffer, id: InternId) = buffer.writeInternId(id)

@JvmName("readInternIdFrom")
fun readInternId(buffer: AbstractBuffer): InternId = buffer.readInternId()
