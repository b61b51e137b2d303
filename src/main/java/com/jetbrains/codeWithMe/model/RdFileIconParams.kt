/*
 * Pairs a file identifier with an integer of flags as an immutable value, which the companion
 * marshaller serializes and rebuilds. The write and read methods must handle the fields in the
 * same order, fileId then flags, or the bytes are misread. equals, hashCode and print each cover
 * both fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFileIconParams (
    val fileId: RdFileId,
    val flags: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdFileIconParams> {
        override val _type: KClass<com.jetbrains.codeWithMe.model.RdFileIconParams> = RdFileIconParams::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIconParams {
            // fileId goes through the polymorphic serializers, so the concrete RdFileId subtype
            // that writePolymorphic recorded is restored here. The cast throws if the value read
            // back is not an RdFileId.
            val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
            val flags = buffer.readInt()
            return RdFileIconParams(fileId, flags)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIconParams) {
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeInt(value.flags)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes returns false for null or any other type before the cast below
        // can run.
        if (other == null || other::class != this::class) return false
        
        other as RdFileIconParams
        
        if (fileId != other.fileId) return false
        if (flags != other.flags) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: with fileId hashing to 7 and flags 5, the result is (0*31+7)*31+5 = 222.
        __r = __r*31 + fileId.hashCode()
        __r = __r*31 + flags.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFileIconParams (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("flags = "); flags.print(printer); println()
        }
        printer.print(")")
    }
}
