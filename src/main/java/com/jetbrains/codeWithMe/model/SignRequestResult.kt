/*
 * Base type for signing results; its companion turns a payload with an unrecognized type id into a
 * SignRequestResult_Unknown that keeps the raw bytes.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class SignRequestResult : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<SignRequestResult> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SignRequestResult  {
            val objectStartPosition = buffer.position
            // The length reduces to size because position has not moved yet, so at position 10
            // with size 5, bytes 10 to 14 are captured.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return SignRequestResult_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
