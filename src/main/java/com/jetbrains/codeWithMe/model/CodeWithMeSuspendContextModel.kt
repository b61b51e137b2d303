/*
 * Defines a debugger suspend-context model and the marshaller that moves it over an rd protocol.
 * The model holds an optional active execution stack and a call that returns a list of stacks. The
 * companion's read and write must stay mirrored in order: id, then the nullable polymorphic active
 * stack, then the call. If one side's order changes without the other, the stream no longer
 * decodes. The public constructor creates a fresh call using the same list serializer as read, and
 * print and deepClone walk the same two fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ExecutionStackModelBase
import com.jetbrains.rd.ide.model.SuspendContextModelBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeWithMeSuspendContextModel private constructor(
    activeStack: ExecutionStackModelBase?,
    _computeStacks: RdCall<Unit, List<ExecutionStackModelBase>>
) : SuspendContextModelBase(
    activeStack,
    _computeStacks
) {
    companion object : IMarshaller<CodeWithMeSuspendContextModel> {
        override val _type: KClass<CodeWithMeSuspendContextModel> = CodeWithMeSuspendContextModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeSuspendContextModel  {
            // The id is read first because write emits rdid first; it is attached to the
            // constructed instance through withId rather than passed to the constructor.
            val _id = RdId.read(buffer)
            // The nullable wrapper lets a null active stack round-trip. The concrete subtype is
            // resolved through ctx.serializers, so every stack subtype sent here must be
            // registered there.
            val activeStack = buffer.readNullable { ctx.serializers.readPolymorphic<ExecutionStackModelBase>(ctx, buffer, ExecutionStackModelBase) }
            val _computeStacks = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __ExecutionStackModelBaseListSerializer)
            return CodeWithMeSuspendContextModel(activeStack, _computeStacks).withId(_id) as CodeWithMeSuspendContextModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeSuspendContextModel)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.activeStack) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdCall.write(ctx, buffer, value._computeStacks)
        }
        
        /**
         * Each list element is written polymorphically as an ExecutionStackModelBase. The
         * secondary constructor and read share this serializer, so locally created and received
         * calls encode results the same way.
         */
        private val __ExecutionStackModelBaseListSerializer = AbstractPolymorphic(ExecutionStackModelBase).list()
        
    }
    //secondary constructor
    constructor(
        activeStack: ExecutionStackModelBase?
    ) : this(
        activeStack,
        RdCall(FrameworkMarshallers.Void, __ExecutionStackModelBaseListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeSuspendContextModel (")
        printer.indent {
            print("activeStack = "); activeStack.print(printer); println()
            print("computeStacks = "); _computeStacks.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeSuspendContextModel   {
        // Both fields are cloned polymorphically, so the copy keeps each stack's concrete subtype
        // and gets a new call object instead of sharing the original.
        return CodeWithMeSuspendContextModel(
            activeStack.deepClonePolymorphic(),
            _computeStacks.deepClonePolymorphic()
        )
    }
}
