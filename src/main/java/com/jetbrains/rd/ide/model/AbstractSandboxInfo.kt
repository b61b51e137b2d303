/*
 * Declares an abstract sandbox description carrying a flag and a character list; its companion
 * reads an object of unrecognized type id by decoding those two fields and keeping the remaining
 * bytes as an AbstractSandboxInfo_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_API_USAGE_ERROR", "EXPERIMENTAL_UNSIGNED_LITERALS", "PackageDirectoryMismatch", "UnusedImport", "unused", "LocalVariableName", "CanBeVal", "PropertyName", "EXPERIMENTAL_IS_NOT_ENABLED")
public abstract class AbstractSandboxInfo(
    val disableTypingActions: Boolean,
    val disableTypingAssists: List<Char>
) : IPrintable {
    override fun print(printer: PrettyPrinter) {
        super.print(printer)
    }

    companion object : IAbstractDeclaration<AbstractSandboxInfo> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): AbstractSandboxInfo  {
            val objectStartPosition = buffer.position
            val disableTypingActions = buffer.readBool()
            val disableTypingAssists = buffer.readList { buffer.readChar() }
            // The fields were read first, so this length is size minus what they used: with size
            // 20 and 7 bytes consumed, 13 are copied and the buffer ends at start plus size.
            val unknownBytes = ByteArray (objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return AbstractSandboxInfo_Unknown(disableTypingActions, disableTypingAssists, unknownId, unknownBytes)
        }
    }
}
