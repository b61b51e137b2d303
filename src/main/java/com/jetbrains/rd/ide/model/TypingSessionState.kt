/*
 * A bindable per-session object identified by a TextControlId and an Int id. It carries five
 * signals: ack with an Int, close and rollback with no payload, execute with any Operation, and
 * executeReadonlyTypeAssist with a TypedKey. The companion marshaller writes the rdid first, then
 * the plain fields, then each signal. read restores them in that same order and reattaches the id
 * with withId. The init block registers all five signals as named bindable children.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TypingSessionState private constructor(
    val textControlId: TextControlId,
    val id: Int,
    private val _ack: RdSignal<Int>,
    private val _close: RdSignal<Unit>,
    private val _rollback: RdSignal<Unit>,
    private val _execute: RdSignal<Operation>,
    private val _executeReadonlyTypeAssist: RdSignal<TypedKey>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<TypingSessionState> {
        override val _type: KClass<TypingSessionState> = TypingSessionState::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TypingSessionState  {
            // The RdId has to be read first because write puts rdid at the front of the stream.
            val _id = RdId.read(buffer)
            val textControlId = TextControlId.read(ctx, buffer)
            val id = buffer.readInt()
            val _ack = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val _close = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _rollback = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The polymorphic marshaller lets execute carry any Operation subtype, such as
            // TypedKey, rather than one fixed class.
            val _execute = RdSignal.read(ctx, buffer, AbstractPolymorphic(Operation))
            val _executeReadonlyTypeAssist = RdSignal.read(ctx, buffer, TypedKey)
            // withId reattaches the identity read at the start; the cast is needed because withId
            // is typed on the base class.
            return TypingSessionState(textControlId, id, _ack, _close, _rollback, _execute, _executeReadonlyTypeAssist).withId(_id) as TypingSessionState
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TypingSessionState)  {
            // Every write below mirrors the read order exactly; inserting or moving a field on
            // only one side breaks decoding of everything after it.
            value.rdid.write(buffer)
            TextControlId.write(ctx, buffer, value.textControlId)
            buffer.writeInt(value.id)
            RdSignal.write(ctx, buffer, value._ack)
            RdSignal.write(ctx, buffer, value._close)
            RdSignal.write(ctx, buffer, value._rollback)
            RdSignal.write(ctx, buffer, value._execute)
            RdSignal.write(ctx, buffer, value._executeReadonlyTypeAssist)
        }
        
    }
    //fields
    val ack: ISignal<Int> get() = _ack
    /**
     * Public properties are typed as ISignal, while the RdSignal fields stay private for binding,
     * printing and cloning.
     */
    val close: ISignal<Unit> get() = _close
    val rollback: ISignal<Unit> get() = _rollback
    val execute: ISignal<Operation> get() = _execute
    val executeReadonlyTypeAssist: ISignal<TypedKey> get() = _executeReadonlyTypeAssist
    //initializer
    init {
        // All five signals are registered by name so they bind together with this object.
        bindableChildren.add("ack" to _ack)
        bindableChildren.add("close" to _close)
        bindableChildren.add("rollback" to _rollback)
        bindableChildren.add("execute" to _execute)
        bindableChildren.add("executeReadonlyTypeAssist" to _executeReadonlyTypeAssist)
    }
    
    //secondary constructor
    internal constructor(
        textControlId: TextControlId,
        id: Int
    ) : this(
        textControlId,
        id,
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Operation>(AbstractPolymorphic(Operation)),
        RdSignal<TypedKey>(TypedKey)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TypingSessionState (")
        printer.indent {
            print("textControlId = "); textControlId.print(printer); println()
            print("id = "); id.print(printer); println()
            print("ack = "); _ack.print(printer); println()
            print("close = "); _close.print(printer); println()
            print("rollback = "); _rollback.print(printer); println()
            print("execute = "); _execute.print(printer); println()
            print("executeReadonlyTypeAssist = "); _executeReadonlyTypeAssist.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TypingSessionState   {
        // textControlId and id are passed through unchanged and only the signals are cloned;
        // withId is not called here, so the copy does not take on this object's rdid.
        return TypingSessionState(
            textControlId,
            id,
            _ack.deepClonePolymorphic(),
            _close.deepClonePolymorphic(),
            _rollback.deepClonePolymorphic(),
            _execute.deepClonePolymorphic(),
            _executeReadonlyTypeAssist.deepClonePolymorphic()
        )
    }
}
