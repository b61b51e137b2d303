/*
 * Declares an abstract ActionTimestampModel subtype. Its companion handles serialized instances
 * whose type id is not recognized. It copies the object's raw bytes and wraps them, together with
 * that id, in an unknown-instance object, so the rest of the stream stays aligned.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class UpgradableActionTimestampModel : ActionTimestampModel() {
    companion object : IAbstractDeclaration<UpgradableActionTimestampModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): UpgradableActionTimestampModel  {
            val objectStartPosition = buffer.position
            // Because objectStartPosition was just taken from buffer.position, the length works
            // out to exactly size. For example, size 12 reads 12 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return UpgradableActionTimestampModel_Unknown(unknownId, unknownBytes)
        }
        
        
    }
}
