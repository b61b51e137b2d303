// Stand-in for the rd text library's RdTextChangeMarshaller: the serializer of text changes.
package com.jetbrains.rd.rdtext.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

object RdTextChangeMarshaller : IMarshaller<RdTextChange> {
    override val _type: KClass<*> = RdTextChange::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextChange = RdTextChange()
    /**
     * Writes no bytes, unlike the library's marshaller.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextChange) {}
}
