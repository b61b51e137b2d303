/*
 * Declares an abstract printable document-version type whose companion turns an object with an
 * unrecognized type id into an AbstractDocumentVersion_Unknown holding its raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_API_USAGE_ERROR", "EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EXPERIMENTAL_IS_NOT_ENABLED")
public abstract class AbstractDocumentVersion : IPrintable {
    override fun print(printer: PrettyPrinter) {
        super.print(printer)
    }

    companion object : IAbstractDeclaration<AbstractDocumentVersion> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AbstractDocumentVersion  {
            // No field is read before the array is sized, so its length reduces to size: with size
            // 8, the 8 bytes after the start are copied, leaving the buffer just past the object.
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray (objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return AbstractDocumentVersion_Unknown(unknownId, unknownBytes)
        }
    }
}
