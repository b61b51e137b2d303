/*
 * Lets a GotoKind be used as a GotoKey, serialized as that single enum value through its companion
 * marshaller. Equality and hashing depend only on kind, so two keys with the same kind match.
 * toString reuses the pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GotoKindEnumKey (
    val kind: GotoKind
) : GotoKey() {
    //companion
    
    companion object : IMarshaller<GotoKindEnumKey> {
        override val _type: KClass<GotoKindEnumKey> = GotoKindEnumKey::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoKindEnumKey  {
            // Decodes with the enum helper that write uses, so the reading and writing sides have
            // to agree on the list of GotoKind constants.
            val kind = buffer.readEnum<GotoKind>()
            return GotoKindEnumKey(kind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoKindEnumKey)  {
            buffer.writeEnum(value.kind)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as GotoKindEnumKey
        
        if (kind != other.kind) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the result is just kind.hashCode(), the enum's identity hash. It can
        // differ between runs but stays stable within one run.
        __r = __r*31 + kind.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("GotoKindEnumKey (")
        printer.indent {
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
