/*
 * Abstract base for test events that carry an execution id. Its companion handles an event whose
 * type id is not registered: it reads the id, keeps the rest of the payload as raw bytes, and
 * wraps both in TestsModel_Unknown so the payload can be written back unchanged.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

abstract class TestsModel(val executionId: Long) : IPrintable {
    
    companion object : IAbstractDeclaration<TestsModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): TestsModel  {
            val objectStartPosition = buffer.position
            val executionId = buffer.readLong()
            // size is counted from objectStartPosition. After the 8-byte long has been read, the
            // remainder is start + size - position; for example, size 20 leaves 12 raw bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return TestsModel_Unknown(executionId, unknownId, unknownBytes)
        }
        
    }
    override fun print(printer: PrettyPrinter)  {
        super.print(printer)
    }
    
}
