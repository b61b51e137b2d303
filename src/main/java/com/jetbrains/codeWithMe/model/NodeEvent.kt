/*
 * Defines an abstract node event with a name, an optional id and an execution id, whose companion
 * decodes unrecognized subtypes into NodeEvent_Unknown.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class NodeEvent(val name : String, val id : String?, executionId : Long) : TestsModel(executionId) {
    //companion
    
    companion object : IAbstractDeclaration<NodeEvent> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): NodeEvent  {
            // Recorded so the leftover length can be computed: with start 100, size 40 and known
            // fields ending at 125, 15 bytes remain.
            val objectStartPosition = buffer.position
            val name = (buffer.readString())
            // A presence flag precedes the id; false means no string follows and id is null.
            val id = if (buffer.readBoolean()) (buffer.readString()) else (null)
            val executionId = (buffer.readLong())
            // whatever follows the known fields is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).also{buffer.readByteArrayRaw(it)}
            return NodeEvent_Unknown(name, id, executionId, unknownId, unknownBytes)
        }
        
        
    }
}
