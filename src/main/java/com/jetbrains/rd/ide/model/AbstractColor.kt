/*
 * Declares an abstract printable color type whose companion turns an object with an unrecognized
 * type id into an AbstractColor_Unknown holding that object's raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_API_USAGE_ERROR", "EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EXPERIMENTAL_IS_NOT_ENABLED")
public abstract class AbstractColor : IPrintable {
    override fun print(printer: PrettyPrinter) {
        super.print(printer)
    }

    companion object : IAbstractDeclaration<AbstractColor> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AbstractColor  {
            // Nothing is read between here and the array, so its length equals size: with size 12,
            // all 12 bytes are copied and the buffer ends 12 past the start.
            val objectStartPosition = buffer.position
            val unknownBytes = ByteArray (objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return AbstractColor_Unknown(unknownId, unknownBytes)
        }
    }
}
