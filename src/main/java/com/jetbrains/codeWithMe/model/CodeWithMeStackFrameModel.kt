/*
 * Defines a stack frame model for the rd protocol. It adds an int id, a colored presentation and a
 * getExpressionInfoAtOffset call to the base frame's source position, locals call and evaluate
 * call. The companion marshaller writes the rd id first, then the base fields, then this class's
 * own fields, and read must consume them in exactly that order. The public secondary constructor
 * creates fresh RdCall instances with the shared serializers, while read and deepClone pass
 * existing or cloned calls to the private primary constructor. The extra call is registered in
 * init as a bindable child so that it is bound together with the frame.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ColoredTextContainerModel
import com.jetbrains.rd.ide.model.EvaluateArgBase
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.SourcePositionBase
import com.jetbrains.rd.ide.model.StackFrameModelBase
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.ide.model.ValueModelBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so the three calls can only come from the secondary
 * constructor, from read or from deepClone.
 */
class CodeWithMeStackFrameModel private constructor(
    val id: Int,
    val presentation: ColoredTextContainerModel,
    private val _getExpressionInfoAtOffset: RdCall<GetExpressionInfoAtOffsetArg, RdTextRange?>,
    sourcePosition: SourcePositionBase?,
    _computeLocals: RdCall<Unit, List<ValueEntityModelBase>>,
    _evaluateExpression: RdCall<EvaluateArgBase, ValueModelBase>
) : StackFrameModelBase (

    sourcePosition, _computeLocals, _evaluateExpression
) {
    //companion
    
    companion object : IMarshaller<CodeWithMeStackFrameModel> {
        override val _type: KClass<CodeWithMeStackFrameModel> = CodeWithMeStackFrameModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeStackFrameModel  {
            // The rd id is read first, and withId reattaches it to the new frame after
            // construction so the frame keeps the identity it had when written.
            val _id = RdId.read(buffer)
            // A leading boolean marks whether a source position is present; false gives null
            // without reading any polymorphic payload, which matches writeNullable in write.
            val sourcePosition = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, SourcePositionBase) as SourcePositionBase?
            val _computeLocals = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __ValueEntityModelBaseListSerializer)
            val _evaluateExpression = RdCall.read(ctx, buffer, AbstractPolymorphic<EvaluateArgBase>(EvaluateArgBase), AbstractPolymorphic<ValueModelBase>(ValueModelBase))
            val id = buffer.readInt()
            val presentation = ColoredTextContainerModel.read(ctx, buffer)
            // The companion is cast to IMarshaller because RdCall.read needs one; the response
            // serializer is nullable, so an answer to this call may be null.
            val _getExpressionInfoAtOffset = RdCall.read(ctx, buffer, GetExpressionInfoAtOffsetArg as IMarshaller<GetExpressionInfoAtOffsetArg>, __RdTextRangeNullableSerializer)
            return CodeWithMeStackFrameModel(id, presentation, _getExpressionInfoAtOffset, sourcePosition, _computeLocals, _evaluateExpression).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeStackFrameModel)  {
            value.rdid.write(buffer)
            // The write order must mirror read exactly: rd id, nullable sourcePosition, the two
            // base calls, id, presentation, and finally getExpressionInfoAtOffset.
            buffer.writeNullable(value.sourcePosition) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeLocals)
            RdCall.write(ctx, buffer, value._evaluateExpression)
            buffer.writeInt(value.id)
            ColoredTextContainerModel.write(ctx, buffer, value.presentation)
            RdCall.write(ctx, buffer, value._getExpressionInfoAtOffset)
        }
        
        
        /**
         * Serializers are built once in the companion and shared by read and the secondary
         * constructor, so both paths use identical marshallers for these calls.
         */
        private val __RdTextRangeNullableSerializer = RdTextRange.nullable()
        
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic(ValueEntityModelBase).list()
    }
    //secondary constructor
    constructor(
        id: Int,
        presentation: ColoredTextContainerModel,
        sourcePosition: SourcePositionBase?
    ) : this(
        id,
        presentation,
        RdCall(GetExpressionInfoAtOffsetArg as IMarshaller<GetExpressionInfoAtOffsetArg>, __RdTextRangeNullableSerializer),
        sourcePosition,
        RdCall(FrameworkMarshallers.Void, __ValueEntityModelBaseListSerializer),
        RdCall(AbstractPolymorphic<EvaluateArgBase>(EvaluateArgBase), AbstractPolymorphic<ValueModelBase>(ValueModelBase))
    )
    
    //virtual init
    init {
        // Only the call declared in this class is added here; the other two calls are handed to
        // the base constructor.
        bindableChildren.add("getExpressionInfoAtOffset" to _getExpressionInfoAtOffset)
        }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
            printer.println("CodeWithMeStackFrameModel (")
            printer.indent {
                print("id = "); id.print(printer); println()
                print("presentation = "); presentation.print(printer); println()
                print("getExpressionInfoAtOffset = "); _getExpressionInfoAtOffset.print(printer); println()
                print("sourcePosition = "); sourcePosition.print(printer); println()
                print("computeLocals = "); _computeLocals.print(printer); println()
                print("evaluateExpression = "); _evaluateExpression.print(printer); println()
            }
            printer.print(")")
        }
    //deepClone
    override fun deepClone(): CodeWithMeStackFrameModel   {
        // id, presentation and sourcePosition are passed as the same references, while each of the
        // three calls is deep-cloned so the copy gets calls of its own.
        return CodeWithMeStackFrameModel(
            id,
            presentation,
            _getExpressionInfoAtOffset.deepClonePolymorphic(),
            sourcePosition,
            _computeLocals.deepClonePolymorphic(),
            _evaluateExpression.deepClonePolymorphic()
        )
    }
    /**
     * Exposes the private call as read-only for callers that send getExpressionInfoAtOffset
     * requests.
     */
    val getExpressionInfoAtOffset: RdCall<GetExpressionInfoAtOffsetArg, RdTextRange?>
        get() = _getExpressionInfoAtOffset
    
    
}
