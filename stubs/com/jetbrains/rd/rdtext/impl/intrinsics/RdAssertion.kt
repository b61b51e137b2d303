// Stand-in for the rd text library's RdAssertion: a check that both sides hold the same text (the callers read none of its parts).
package com.jetbrains.rd.rdtext.impl.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdAssertion : IPrintable {
    companion object : IMarshaller<RdAssertion> {
        override val _type: KClass<*> = RdAssertion::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAssertion = RdAssertion()
        /**
         * Writes nothing; the library's class sends versions and text.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAssertion) {}
    }

    override fun equals(other: Any?): Boolean = other is RdAssertion
    override fun hashCode(): Int = 0
    override fun print(printer: PrettyPrinter) { printer.print("RdAssertion") }
}
