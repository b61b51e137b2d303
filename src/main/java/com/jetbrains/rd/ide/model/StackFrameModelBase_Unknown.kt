/*
 * Represents a stack frame whose polymorphic type id was not recognized, keeping that id and an
 * opaque byte tail next to the known source position and the two calls. The companion marshaller
 * can only write: it emits the inherited rdid, the nullable source position, both calls, then the
 * raw bytes, and any read through it throws. The internal constructor creates fresh calls with
 * their marshallers, while print and deepClone cover only the known members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class StackFrameModelBase_Unknown (
    sourcePosition: SourcePositionBase?,
    _computeLocals: RdCall<Unit, List<ValueEntityModelBase>>,
    _evaluateExpression: RdCall<EvaluateArgBase, ValueModelBase>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : StackFrameModelBase(
    sourcePosition,
    _computeLocals,
    _evaluateExpression
), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<StackFrameModelBase_Unknown> {
        override val _type: KClass<StackFrameModelBase_Unknown> = StackFrameModelBase_Unknown::class
        
        /**
         * Serializes the computeLocals result as a list whose elements go through the polymorphic
         * marshaller of ValueEntityModelBase, so each entry keeps its own subtype.
         */
        private val __ValueEntityModelBaseListSerializer = list(AbstractPolymorphic(ValueEntityModelBase));
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StackFrameModelBase_Unknown {
            // Instances of this type are never produced here, so any attempt to read it through
            // this marshaller fails with NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StackFrameModelBase_Unknown) {
            value.rdid.write(buffer)
            buffer.writeNullable(value.sourcePosition) { x -> ctx.serializers.writePolymorphic(ctx, buffer, x) }
            RdCall.write(ctx, buffer, value._computeLocals)
            RdCall.write(ctx, buffer, value._evaluateExpression)
            // Written with no length prefix, so these bytes must stay last, because anything
            // written after them would run straight on from them.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    
    //secondary constructor
    internal constructor(
        sourcePosition: SourcePositionBase?,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        sourcePosition,
        RdCall<Unit, List<ValueEntityModelBase>>(FrameworkMarshallers.Void, __ValueEntityModelBaseListSerializer),
        RdCall<EvaluateArgBase, ValueModelBase>(AbstractPolymorphic(EvaluateArgBase), AbstractPolymorphic(ValueModelBase)),
        unknownId,
        unknownBytes
    )
    
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints only the known members, so unknownId and unknownBytes never appear in the output.
        printer.println("StackFrameModelBase_Unknown (")
        printer.indent {
            print("sourcePosition = "); sourcePosition.print(printer); println()
            print("computeLocals = "); _computeLocals.print(printer); println()
            print("evaluateExpression = "); _evaluateExpression.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): StackFrameModelBase_Unknown   {
        // Only the two calls are deep-cloned; sourcePosition, unknownId and the same unknownBytes
        // array are passed to the copy as they are.
        return StackFrameModelBase_Unknown(
            sourcePosition,
            _computeLocals.deepClonePolymorphic(),
            _evaluateExpression.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
