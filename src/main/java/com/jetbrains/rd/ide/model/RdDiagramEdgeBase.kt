package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The polymorphic root for diagram nodes. Subtypes this side cannot recognise are captured as
 * RdDiagramEdgeBase_Unknown.
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING", "UNCHECKED_CAST", "PublicApiImplicitType", "ClassName", "ConflictingExtensionProperty", "NonAsciiCharacters")
abstract class RdDiagramEdgeBase : IPrintable{
    //companion
    companion object : IAbstractDeclaration<RdDiagramEdgeBase> {
        /**
         * size is the length of this object's body, and unknownId is kept with the captured bytes
         * on the returned instance.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDiagramEdgeBase {
            // Position is taken before any read, so the array length works out to exactly size
            // bytes.
            val objectStartPosition = buffer.position
            // Example: position 40 and size 12 give a 12-byte array; size 0 gives an empty one.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            // Consumes all size bytes, so the buffer ends up just past this object for the next
            // read.
            buffer.readByteArrayRaw(unknownBytes)
            return RdDiagramEdgeBase_Unknown(unknownId, unknownBytes)
        }
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Uses the IPrintable default, as this base adds no fields to print.
        super<IPrintable>.print(printer)
    }
}
