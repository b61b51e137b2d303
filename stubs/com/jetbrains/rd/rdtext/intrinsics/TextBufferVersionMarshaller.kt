// Stand-in for the rd text library's TextBufferVersionMarshaller: writes a text buffer version as its two counters.
package com.jetbrains.rd.rdtext.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

object TextBufferVersionMarshaller : IMarshaller<TextBufferVersion> {
    override val _type: KClass<*> = TextBufferVersion::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextBufferVersion {
        val master = buffer.readInt()
        return TextBufferVersion(master, buffer.readInt())
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextBufferVersion) {
        buffer.writeInt(value.master)
        buffer.writeInt(value.slave)
    }
}
