/*
 * Describes a usage span as two integer offsets plus a usage kind, marshalled as int, int, then
 * the enum value. The companion's read takes them back in that same order, so changing either side
 * alone breaks decoding of every value that follows in the buffer. Equality, hashing and the
 * indented print all follow that field order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdLightUsage (
    val start: Int,
    val end: Int,
    val kind: RdUsageKind
) : IPrintable {
    companion object : IMarshaller<RdLightUsage> {
        override val _type: KClass<RdLightUsage> = RdLightUsage::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLightUsage  {
            val start = buffer.readInt()
            val end = buffer.readInt()
            // The type argument fixes which enum type readEnum decodes, and it must match the kind
            // that writeEnum stored.
            val kind = buffer.readEnum<RdUsageKind>()
            return RdLightUsage(start, end, kind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLightUsage) {
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
            buffer.writeEnum(value.kind)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdLightUsage
        
        if (start != other.start) return false
        if (end != other.end) return false
        if (kind != other.kind) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        // Worked example: start = 2 and end = 5 give (0*31 + 2)*31 + 5 = 67 before this line, and
        // here 67*31 = 2077 plus the kind's hash.
        __r = __r*31 + kind.hashCode()
        return __r
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLightUsage (")
        printer.indent {
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
}
