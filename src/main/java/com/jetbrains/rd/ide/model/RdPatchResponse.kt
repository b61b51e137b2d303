/*
 * Carries the reply to a request over the rd protocol: an optional RdPatch tagged with the integer
 * requestId that RdResponse holds. The companion marshaller writes requestId first and the
 * nullable patch second, and read must consume them in that same order. Equality, hashing and
 * printing all take both fields into account, and toString reuses print with a single-line
 * printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPatchResponse (
    val patch: RdPatch?,
    requestId: Int
): RdResponse     (
    requestId
) {
    companion object : IMarshaller<RdPatchResponse> {
        override val _type: KClass<RdPatchResponse> = RdPatchResponse::class
        /**
         * Reads the fields in the order write emits them; swapping the two reads would misparse
         * every message.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchResponse  {
            val requestId = buffer.readInt()
            val patch = buffer.readNullable { RdPatch.read(ctx, buffer) }
            return RdPatchResponse(patch, requestId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchResponse)  {
            buffer.writeInt(value.requestId)
            buffer.writeNullable(value.patch) { v -> RdPatch.write(ctx, buffer, v) }
        }
    }

    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as RdPatchResponse

        if (patch != other.patch) return false
        if (requestId != other.requestId) return false

        return true
    }

    override fun hashCode(): Int{
        var __r = 0
        // The nullable hashCode yields 0 for a null patch, so a response with no patch and
        // requestId 5 hashes to (0*31+0)*31+5 = 5.
        __r = __r*31 + patch.hashCode()
        __r = __r*31 + requestId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatchResponse (")
        printer.indent {
            print("patch = "); patch.print(printer); println()
            print("requestId = "); requestId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }

}
