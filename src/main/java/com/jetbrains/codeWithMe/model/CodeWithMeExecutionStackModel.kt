/*
 * Models an execution stack with an integer id added to ExecutionStackModelBase, and marshals it
 * for the rd protocol. The companion's write sends the entity RdId, the display name, an optional
 * polymorphic top frame, the computeFrames call and finally the id, and read consumes those fields
 * in exactly that order, so the two must change together. Locally built instances use the
 * secondary constructor, which creates a fresh computeFrames call using the same polymorphic
 * frame-list serializer that read uses.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ComputeFramesArg
import com.jetbrains.rd.ide.model.ExecutionStackModelBase
import com.jetbrains.rd.ide.model.StackFrameModelBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so code outside the class gets instances either from read,
 * which supplies a deserialized call, or from the secondary constructor, which creates a new one.
 */
class CodeWithMeExecutionStackModel private constructor(
    val id: Int,
    displayName: String,
    topFrame: StackFrameModelBase?,
    _computeFrames: RdCall<ComputeFramesArg, List<StackFrameModelBase>>
) : ExecutionStackModelBase(
    displayName,
    topFrame,
    _computeFrames
) {
    //companion
    
    companion object : IMarshaller<CodeWithMeExecutionStackModel> {
        override val _type: KClass<CodeWithMeExecutionStackModel> = CodeWithMeExecutionStackModel::class
    
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeExecutionStackModel  {
            val _id = RdId.read(buffer)
            val displayName = buffer.readString()
            // A false flag means the sender wrote null; otherwise the frame is read
            // polymorphically, so any registered StackFrameModelBase subtype can arrive.
            val topFrame = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic(ctx, buffer, StackFrameModelBase) as StackFrameModelBase
            val _computeFrames = RdCall.read(ctx, buffer, ComputeFramesArg, stackFrameModelBaseListSerializer)
            // id comes last on the wire to match write, even though it is the constructor's first
            // argument.
            val id = buffer.readInt()
            // withId attaches the RdId read at the start to the new entity, and its result is cast
            // back to this class.
            return CodeWithMeExecutionStackModel(id, displayName, topFrame, _computeFrames).withId(_id) as CodeWithMeExecutionStackModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeExecutionStackModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.displayName)
            buffer.writeNullable(value.topFrame) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeFrames)
            buffer.writeInt(value.id)
        }
        
        
        
        /**
         * Each list element is serialized polymorphically, so frames of different subtypes survive
         * a round trip; read and the secondary constructor both use this serializer.
         */
        private val stackFrameModelBaseListSerializer =  (AbstractPolymorphic(StackFrameModelBase) as ISerializer<StackFrameModelBase>).list()
    }
    //secondary constructor
    constructor(
        id: Int,
        displayName: String,
        topFrame: StackFrameModelBase?
    ) : this(
        id,
        displayName,
        topFrame,
        RdCall<ComputeFramesArg, List<StackFrameModelBase>>(ComputeFramesArg, stackFrameModelBaseListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeExecutionStackModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("topFrame = "); topFrame.print(printer); println()
            print("computeFrames = "); _computeFrames.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeExecutionStackModel   {
        // topFrame and the call are cloned polymorphically, which keeps their runtime types, while
        // id and displayName are passed through as they are.
        return CodeWithMeExecutionStackModel(id, displayName, topFrame.deepClonePolymorphic(), _computeFrames.deepClonePolymorphic())
    }
}
