/*
 * Holds an execution stack whose type id was not recognised, keeping its known fields plus the raw
 * trailing bytes so it can be written back out. Instances come from the base class's
 * readUnknownInstance, not from this companion's read, which refuses to run. The companion's write
 * replays the id, the known fields and then those bytes in the same order that reader consumed
 * them. The class also supplies printing and deep cloning.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ExecutionStackModelBase_Unknown (
    displayName: String,
    topFrame: StackFrameModelBase?,
    _computeFrames: RdCall<ComputeFramesArg, List<StackFrameModelBase>>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ExecutionStackModelBase (
        displayName,
        topFrame,
        _computeFrames
    ), IUnknownInstance  {
    companion object : IMarshaller<ExecutionStackModelBase_Unknown> {
        override val _type: KClass<ExecutionStackModelBase_Unknown> = ExecutionStackModelBase_Unknown::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExecutionStackModelBase_Unknown  {
            // Reading needs the unknown id and the object size, which only readUnknownInstance
            // receives, so this path throws NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExecutionStackModelBase_Unknown)  {
            value.rdid.write(buffer)
            buffer.writeString(value.displayName)
            buffer.writeNullable(value.topFrame) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeFrames)
            // The raw bytes carry no length of their own, matching readUnknownInstance, which
            // takes their extent from the object size.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
        /**
         * Used by the secondary constructor to build a fresh call whose responses are lists of
         * polymorphic stack frames.
         */
        private val __StackFrameModelBaseListSerializer = AbstractPolymorphic(StackFrameModelBase).list()
    }
    //secondary constructor
    constructor(
        displayName: String,
        topFrame: StackFrameModelBase?,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        displayName,
        topFrame,
        RdCall<ComputeFramesArg, List<StackFrameModelBase>>(ComputeFramesArg, __StackFrameModelBaseListSerializer),
        unknownId,
        unknownBytes
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExecutionStackModelBase_Unknown (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("topFrame = "); topFrame.print(printer); println()
            // unknownId and unknownBytes are left out of the printed form.
            print("computeFrames = "); _computeFrames.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ExecutionStackModelBase_Unknown   {
        // The top frame and the call are cloned polymorphically, while unknownId and the same
        // unknownBytes array are passed through, so the clone shares that array with the original.
        return ExecutionStackModelBase_Unknown(
            displayName,
            topFrame.deepClonePolymorphic(),
            _computeFrames.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }

}
