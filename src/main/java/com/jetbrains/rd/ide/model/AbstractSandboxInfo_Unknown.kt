package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A subtype of AbstractSandboxInfo unknown to this side: its two known fields are read, and the
 * rest of its payload is kept as raw bytes.
 */
class AbstractSandboxInfo_Unknown (
    disableTypingActions: Boolean,
    disableTypingAssists: List<Char>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AbstractSandboxInfo (
    disableTypingActions,
    disableTypingAssists
), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<AbstractSandboxInfo_Unknown> {
        override val _type: KClass<AbstractSandboxInfo_Unknown> = AbstractSandboxInfo_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AbstractSandboxInfo_Unknown  {
            // Instances are built from the raw payload instead, so this marshaller always refuses
            // to read one.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AbstractSandboxInfo_Unknown)  {
            // The known fields go first, in the base's order, then the kept bytes, so the payload
            // is written back in the layout it arrived in.
            buffer.writeBool(value.disableTypingActions)
            buffer.writeList(value.disableTypingAssists) { v -> buffer.writeChar(v) }
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares only the two known fields; unknownId and unknownBytes take no part.
        if (other == null || other::class != this::class) return false
        
        other as AbstractSandboxInfo_Unknown
        
        if (disableTypingActions != other.disableTypingActions) return false
        if (disableTypingAssists != other.disableTypingAssists) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Hash of the same two fields: r = h(actions), then r*31 + h(assists), so it agrees with
        // equals.
        var __r = 0
        __r = __r*31 + disableTypingActions.hashCode()
        __r = __r*31 + disableTypingAssists.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AbstractSandboxInfo_Unknown (")
        printer.indent {
            print("disableTypingActions = "); disableTypingActions.print(printer); println()
            print("disableTypingAssists = "); disableTypingAssists.print(printer); println()
        }
        printer.print(")")
    }
}
