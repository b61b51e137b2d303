/*
 * Defines an abstract base for signature entries that holds the current argument index and the
 * deprecated and disabled flags. Its companion handles instances whose type id is unknown to this
 * side: it reads the three base fields and keeps the rest of the object as raw bytes, so nothing
 * of that object is left unread.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class SignatureItemModel(
    val currentArgumentIdx: Int,
    val isDeprecated: Boolean,
    val isDisabled: Boolean
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<SignatureItemModel> {
        /**
         * The size is measured from the object's start, so the leftover length is start plus size
         * minus the position after the base fields.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SignatureItemModel  {
            val objectStartPosition = buffer.position
            val currentArgumentIdx = buffer.readInt()
            val isDeprecated = buffer.readBool()
            val isDisabled = buffer.readBool()
            // For example, an object that starts at 100 with size 20, and whose fields leave the
            // buffer at 106, keeps 14 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return SignatureItemModel_Unknown(currentArgumentIdx, isDeprecated, isDisabled, unknownId, unknownBytes)
        }
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Delegates to the default IPrintable printing. Subclasses such as SignatureItem override
        // it with their own fields.
        super.print(printer)
    }
}
