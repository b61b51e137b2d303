/*
 * Defines the abstract suspend-context model, which holds an optional active stack and an RdCall
 * returning a list of stacks, and rebuilds instances whose concrete type id this side does not
 * recognize. readUnknownInstance reads the known fields in a fixed order, then wraps them with the
 * leftover bytes in SuspendContextModelBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall

abstract class SuspendContextModelBase (
    val activeStack: ExecutionStackModelBase?,
    protected val _computeStacks: RdCall<Unit, List<ExecutionStackModelBase>>
) : RdBindableBase() {

    //companion
    
    companion object : IAbstractDeclaration<SuspendContextModelBase> {
        /**
         * Serializer for the call's response: a list whose elements are each read polymorphically
         * as ExecutionStackModelBase.
         */
        private val __ExecutionStackModelBaseListSerializer = AbstractPolymorphic(ExecutionStackModelBase).list()
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SuspendContextModelBase  {
            // Remembered so the leftover byte count can be computed once the known fields are
            // consumed.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val activeStack  = buffer.readNullable { ctx.serializers.readPolymorphic<ExecutionStackModelBase>(ctx, buffer, ExecutionStackModelBase) }
            val _computeStacks = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __ExecutionStackModelBaseListSerializer)
            // keep the remaining bytes of the unrecognized object so it can be written back unchanged
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return SuspendContextModelBase_Unknown(activeStack, _computeStacks, unknownId, unknownBytes).withId(_id) as SuspendContextModelBase
        }
        
        
    }
    //fields
    val computeStacks: RdCall<Unit, List<ExecutionStackModelBase>> get() = _computeStacks
    //initializer
    init {
        // Both values are registered as named bindable children; activeStack may be null here.
        bindableChildren.add("activeStack" to activeStack)
        bindableChildren.add("computeStacks" to _computeStacks)
    }
}
