/*
 * An abstract base for a bindable stack frame: an optional source position plus two remote calls,
 * one that computes the frame's locals and one that evaluates an expression. Both calls are
 * registered as bindable children at construction, so they are part of the frame's child tree. The
 * companion rebuilds frames of an unrecognized subtype. It reads the frame id, the nullable
 * position and both calls, keeps the trailing bytes, and returns a StackFrameModelBase_Unknown
 * with that id applied.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall

abstract class StackFrameModelBase (
    val sourcePosition: SourcePositionBase?,
    protected val _computeLocals: RdCall<Unit, List<ValueEntityModelBase>>,
    protected val _evaluateExpression: RdCall<EvaluateArgBase, ValueModelBase>
) : RdBindableBase() {
    
    /**
     * These are public read-only views of the protected call fields passed to the constructor.
     */
    val computeLocals: RdCall<Unit, List<ValueEntityModelBase>>
        get() = _computeLocals
    
    val evaluateExpression: RdCall<EvaluateArgBase, ValueModelBase>
        get() = _evaluateExpression
    
    init {
        // This runs in every constructor, so every instance, including unknown ones, lists both
        // calls as children under these names.
        bindableChildren.add("computeLocals" to _computeLocals)
        bindableChildren.add("evaluateExpression" to _evaluateExpression)
    }
    
    companion object : IAbstractDeclaration<StackFrameModelBase> {
        /**
         * Built once and reused for every unknown frame, this serializes a list whose
         * ValueEntityModelBase elements are read polymorphically.
         */
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic(ValueEntityModelBase).list()
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): StackFrameModelBase  {
            val objectStartPosition = buffer.position
            // The frame's own RdId comes first in the payload and is reapplied to the result with
            // withId.
            val _id = RdId.read(buffer)
            // A boolean flag comes before the position: false gives null, and true means a
            // polymorphic SourcePositionBase follows, which may itself be a
            // SourcePositionBase_Unknown.
            val sourcePosition = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, SourcePositionBase) as SourcePositionBase
            // computeLocals takes no argument, hence the Void marshaller, and returns the
            // polymorphic list.
            val _computeLocals = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __ValueEntityModelBaseListSerializer)
            val _evaluateExpression = RdCall.read(ctx, buffer, AbstractPolymorphic(EvaluateArgBase), AbstractPolymorphic(ValueModelBase))
            // Whatever the unrecognized subtype placed after the base fields is kept raw, sized as
            // start + size - current position.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return StackFrameModelBase_Unknown(sourcePosition, _computeLocals, _evaluateExpression, unknownId, unknownBytes).withId(_id) as StackFrameModelBase
        }
        
    }
}
