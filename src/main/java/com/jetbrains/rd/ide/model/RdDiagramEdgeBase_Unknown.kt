package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Holds the raw bytes of an edge subtype not known here, so it can be written back unchanged.
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING", "UNCHECKED_CAST", "PublicApiImplicitType", "ClassName", "ConflictingExtensionProperty", "NonAsciiCharacters")
class RdDiagramEdgeBase_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray

) : RdDiagramEdgeBase(

), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<RdDiagramEdgeBase_Unknown> {
        override val _type: KClass<RdDiagramEdgeBase_Unknown> = RdDiagramEdgeBase_Unknown::class
        
        /**
         * Calling this always throws NotImplementedError.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDiagramEdgeBase_Unknown  {
            // Built only through RdDiagramEdgeBase.readUnknownInstance, so this marshaller never
            // reads.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * The output matches the input only while unknownBytes holds exactly what
         * readUnknownInstance captured; altering the array alters what is written.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDiagramEdgeBase_Unknown)  {
            // The bytes are emitted with no length prefix, in the same form readUnknownInstance
            // consumed them.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the class is checked. Any two instances of this class compare equal, whatever their
        // id or bytes.
        if (other == null || other::class != this::class) return false
        
        // The cast always succeeds after the class check, and no field is read from it.
        other as RdDiagramEdgeBase_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // A constant 0 stays consistent with equals treating all instances as equal.
        var __r = 0
        // Two instances with different ids or bytes still share this hash.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Neither the id nor the bytes are printed, so every instance renders the same.
        printer.println("RdDiagramEdgeBase_Unknown (")
        // The output is the same two-part header and closing parenthesis for every instance.
        printer.print(")")
    }
    /**
     * Renders through print, so toString gives identical text for every instance.
     */
    override fun toString() = PrettyPrinter().singleLine().let { print(it); it.toString() }
}
