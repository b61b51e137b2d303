/*
 * Carries a presentation model together with an id and raw bytes held for an instance of unknown
 * type, implementing IUnknownInstance. The companion marshaller can only write such an instance:
 * it sends the presentation through the polymorphic serializers and then appends the stored bytes,
 * while reading throws. Equality, hashing and printing look only at the runtime class and the
 * presentation.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DynamicPresentationModel_Unknown(
    presentation: InlayPresentationModel,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : DynamicPresentationModel(presentation), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<DynamicPresentationModel_Unknown> {
        override val _type: KClass<DynamicPresentationModel_Unknown> = DynamicPresentationModel_Unknown::class
        
        /**
         * Reading always throws NotImplementedError, so instances have to be built with the
         * constructor instead.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DynamicPresentationModel_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DynamicPresentationModel_Unknown) {
            // The presentation goes first, through the polymorphic writer, and unknownBytes are
            // then appended unchanged with no length prefix written here.
            ctx.serializers.writePolymorphic(ctx, buffer, value.presentation)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match exactly, so a subclass or another DynamicPresentationModel
        // type never equals this one, even with the same presentation.
        if (other?.let { it::class } != this::class) return false
        
        other as DynamicPresentationModel_Unknown
        
        if (presentation != other.presentation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0 gives 0*31 + presentation.hashCode(), which is just the presentation's
        // hash and agrees with equals.
        __r = __r*31 + presentation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DynamicPresentationModel_Unknown (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through print into a single-line PrettyPrinter and returns its text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
