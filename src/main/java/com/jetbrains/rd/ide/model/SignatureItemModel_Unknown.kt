/*
 * Represents a SignatureItemModel whose concrete subtype is not known on this side, keeping its
 * RdId and remaining bytes alongside the three base fields. The companion marshaller can only
 * write such a value: it emits the base fields, then the kept bytes, and any read attempt throws.
 * Equality, hashing and printing look only at the base fields, never at unknownId or unknownBytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SignatureItemModel_Unknown (
    currentArgumentIdx: Int,
    isDeprecated: Boolean,
    isDisabled: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<SignatureItemModel_Unknown> {
        override val _type: KClass<SignatureItemModel_Unknown> = SignatureItemModel_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SignatureItemModel_Unknown  {
            // Every call fails with NotImplementedError, so this marshaller cannot produce
            // instances of this class.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SignatureItemModel_Unknown)  {
            // Writes the base fields in declaration order (int, bool, bool), then appends the kept
            // bytes as they stand after them.
            buffer.writeInt(value.currentArgumentIdx)
            buffer.writeBool(value.isDeprecated)
            buffer.writeBool(value.isDisabled)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison means an instance of another SignatureItemModel subclass is never
        // equal to this one, even with the same base fields.
        if (other == null || other::class != this::class) return false
        
        other as SignatureItemModel_Unknown
        
        // Two instances that differ only in unknownId or unknownBytes compare as equal.
        if (currentArgumentIdx != other.currentArgumentIdx) return false
        if (isDeprecated != other.isDeprecated) return false
        if (isDisabled != other.isDisabled) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Uses the same three fields as equals, so equal values hash alike; for example, idx 2,
        // false, true gives (2*31+1237)*31+1231 = 41500.
        __r = __r*31 + currentArgumentIdx.hashCode()
        __r = __r*31 + isDeprecated.hashCode()
        __r = __r*31 + isDisabled.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SignatureItemModel_Unknown (")
        printer.indent {
            print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
            print("isDeprecated = "); isDeprecated.print(printer); println()
            print("isDisabled = "); isDisabled.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the print output collapsed onto a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
