/*
 * Identifies a document by one descriptor string and moves it across the protocol. The companion
 * marshaller reads and writes that string, going through the context's "Protocol" intern root when
 * one exists so that a repeated descriptor can travel as an intern id. Equality, hashing and
 * printing all use the descriptor alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdAbstractDocumentId (
    val descriptor: kotlin.String
) : RdDocumentId (
) {
    //companion
    
    companion object : IMarshaller<RdAbstractDocumentId> {
        override val _type : KClass<RdAbstractDocumentId> = RdAbstractDocumentId::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAbstractDocumentId {
            // Interned strings are only used when the "Protocol" intern root is registered
            val root = ctx.internRoots["Protocol"]
            val descriptor = if (root != null) {
                val internId = buffer.readInternId()
                // An invalid id means the writer sent the raw string right after it, so the reader
                // must read that string to stay aligned with the stream.
                if (internId.isValid) root.unIntern<String>(internId) else buffer.readString()
            } else buffer.readString()
            return RdAbstractDocumentId(descriptor)
        }
        
        /**
         * Mirrors read step for step: with a root, the intern id is always written first and the
         * raw string follows only when the id is invalid; any other order would misalign the
         * reader.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAbstractDocumentId)  {
            val root = ctx.internRoots["Protocol"]
            if (root != null) {
                val internId = root.intern(value.descriptor)
                buffer.writeInternId(internId)
                if (!internId.isValid) buffer.writeString(value.descriptor)
            } else buffer.writeString(value.descriptor)
        }
        
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so only another RdAbstractDocumentId with an equal descriptor
        // counts as equal.
        if (other == null || other::class != this::class) return false
        
        other as RdAbstractDocumentId
        
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Built from the descriptor only, matching equals, so equal ids always share a hash.
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdAbstractDocumentId (")
        printer.indent {
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
