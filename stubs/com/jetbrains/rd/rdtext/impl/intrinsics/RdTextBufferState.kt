// Stand-in for the rd text library's RdTextBufferState: the state a shared text buffer is created from (the callers read none of its parts).
package com.jetbrains.rd.rdtext.impl.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTextBufferState : IPrintable {
    companion object : IMarshaller<RdTextBufferState> {
        override val _type: KClass<*> = RdTextBufferState::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextBufferState = RdTextBufferState()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextBufferState) {}
    }

    override fun equals(other: Any?): Boolean = other is RdTextBufferState
    override fun hashCode(): Int = 0
    override fun print(printer: PrettyPrinter) { printer.print("RdTextBufferState") }
}
