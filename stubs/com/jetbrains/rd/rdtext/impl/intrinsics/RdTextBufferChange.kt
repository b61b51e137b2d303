// Stand-in for the rd text library's RdTextBufferChange: a change of a shared text buffer (the callers read none of its parts).
package com.jetbrains.rd.rdtext.impl.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTextBufferChange : IPrintable {
    companion object : IMarshaller<RdTextBufferChange> {
        override val _type: KClass<*> = RdTextBufferChange::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextBufferChange = RdTextBufferChange()
        /**
         * Writes nothing, unlike the library's class, which sends the change.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextBufferChange) {}
    }

    override fun equals(other: Any?): Boolean = other is RdTextBufferChange
    override fun hashCode(): Int = 0
    override fun print(printer: PrettyPrinter) { printer.print("RdTextBufferChange") }
}
