/*
 * Abstract base for an execution stack that exposes a display name, an optional top frame and a
 * remote call that returns frames for a ComputeFramesArg request. Its companion reads instances
 * whose concrete type the receiver does not recognise. It parses the known fields and keeps the
 * rest as raw bytes in an unknown-instance subclass.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readNullable

abstract class ExecutionStackModelBase (
    val displayName: String,
    val topFrame: StackFrameModelBase?,
    protected val _computeFrames: RdCall<ComputeFramesArg, List<StackFrameModelBase>>
) : RdBindableBase() {
    //fields
    val computeFrames: RdCall<ComputeFramesArg, List<StackFrameModelBase>> get() = _computeFrames
    //initializer
    init {
        // Registering both as bindable children makes them bind along with this object; topFrame
        // may be null.
        bindableChildren.add("topFrame" to topFrame)
        bindableChildren.add("computeFrames" to _computeFrames)
    }
    
    companion object : IAbstractDeclaration<ExecutionStackModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ExecutionStackModelBase  {
            // The start position is kept so the unread tail can be measured against size
            // afterwards.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val displayName = buffer.readString()
            val topFrame = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, StackFrameModelBase) }
            val _computeFrames = RdCall.read(ctx, buffer, ComputeFramesArg, __StackFrameModelBaseListSerializer)
            // Size counts from the start position, so the leftover is whatever follows the known
            // fields: with start 100, size 40 and position 130 after them, 10 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return ExecutionStackModelBase_Unknown(displayName, topFrame, _computeFrames, unknownId, unknownBytes).withId(_id)
        }
        /**
         * Reads and writes lists of stack frames whose concrete types are resolved
         * polymorphically.
         */
        private val __StackFrameModelBaseListSerializer = AbstractPolymorphic(StackFrameModelBase).list()
        
    }
}
