/*
 * Abstract base for a debugger session shared over rd: it holds a property with the current,
 * possibly null, suspend context and a signal carrying debugger actions. Both are registered as
 * bindable children so they bind with the session. The companion reads sessions of unknown
 * concrete type into DebuggerSessionModelBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IProperty

abstract class DebuggerSessionModelBase (
    protected val _suspendContext: RdProperty<SuspendContextModelBase?>,
    protected val _debuggerAction: RdSignal<DebuggerActionModelBase>
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<DebuggerSessionModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): DebuggerSessionModelBase  {
            // Remembers where the object starts so that the bytes left after the known fields can
            // be computed from size.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _suspendContext = RdProperty.read(ctx, buffer, __SuspendContextModelBaseNullableSerializer)
            val _debuggerAction = RdSignal.read(ctx, buffer, AbstractPolymorphic(DebuggerActionModelBase))
            // Example: starting at position 100 with size 40, if the known fields end at 130, the
            // 10 remaining bytes are kept raw so the unknown subclass data is preserved.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return DebuggerSessionModelBase_Unknown(_suspendContext, _debuggerAction, unknownId, unknownBytes).withId(_id)
        }
        
        private val __SuspendContextModelBaseNullableSerializer = AbstractPolymorphic(SuspendContextModelBase).nullable()
        
    }
    //fields
    val suspendContext: IProperty<SuspendContextModelBase?> get() = _suspendContext
    val debuggerAction: IAsyncSignal<DebuggerActionModelBase> get() = _debuggerAction
    //initializer
    init {
        _debuggerAction.async = true
        
        bindableChildren.add("suspendContext" to _suspendContext)
        bindableChildren.add("debuggerAction" to _debuggerAction)
    }
}
