/*
 * Placeholder for a hyperlink highlighting result whose type id was not recognized; it keeps the
 * id and the untouched payload so the value can be written back out. Instances come from the
 * base's readUnknownInstance, because this marshaller's read throws. Write replays the stored
 * bytes as they are.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class HyperlinkHighlightingResultBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : HyperlinkHighlightingResultBase(), IUnknownInstance
{
    //companion
    
    companion object : IMarshaller<HyperlinkHighlightingResultBase_Unknown> {
        override val _type: KClass<HyperlinkHighlightingResultBase_Unknown> = HyperlinkHighlightingResultBase_Unknown::class
        
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkHighlightingResultBase_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkHighlightingResultBase_Unknown)  {
            // Only the stored payload goes out, with no length prefix and without unknownId.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as HyperlinkHighlightingResultBase_Unknown
        
        // Neither the id nor the bytes are compared, so any two placeholders of this class count
        // as equal.
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        // A constant hash stays consistent with that equals, since every equal instance shares it.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HyperlinkHighlightingResultBase_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
