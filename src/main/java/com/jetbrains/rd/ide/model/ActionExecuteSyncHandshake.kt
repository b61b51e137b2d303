/*
 * Defines a bindable protocol object that carries two Unit-valued signals, result and
 * backendResult, and its companion marshaller that moves it across the wire. The marshaller's read
 * and write methods must use the same field order: the id first, then result, then backendResult.
 * The init block registers both signals as bindable children of this object under those names. The
 * no-argument constructor creates fresh Void-typed signals, and deepClone builds a new instance
 * from polymorphic clones of the existing signals.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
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
import kotlin.reflect.KClass

class ActionExecuteSyncHandshake private constructor(
    private val _result: RdSignal<Unit>,
    private val _backendResult: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ActionExecuteSyncHandshake> {
        override val _type: KClass<ActionExecuteSyncHandshake> = ActionExecuteSyncHandshake::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ActionExecuteSyncHandshake  {
            // The id is read first because write emits rdid before either signal, so reordering
            // either side would misalign the stream.
            val _id = RdId.read(buffer)
            // Both signals carry Unit, so the Void marshaller is used and a signal firing carries
            // no data.
            val _result = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _backendResult = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId gives the new instance the id read from the buffer rather than leaving it
            // unassigned.
            return ActionExecuteSyncHandshake(_result, _backendResult).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ActionExecuteSyncHandshake)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._result)
            RdSignal.write(ctx, buffer, value._backendResult)
        }
        
        
    }
    //fields
    val result: ISignal<Unit> get() = _result
    val backendResult: ISignal<Unit> get() = _backendResult
    //init
    init {
        // The string keys name the children for this object's binding and must differ from each
        // other.
        bindableChildren.add("result" to _result)
        bindableChildren.add("backendResult" to _backendResult)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ActionExecuteSyncHandshake (")
        printer.indent {
            print("result = "); _result.print(printer); println()
            print("backendResult = "); _backendResult.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ActionExecuteSyncHandshake   {
        // Only the two signals are cloned; the clone is built through the primary constructor and
        // withId is not applied to it.
        return ActionExecuteSyncHandshake(
            _result.deepClonePolymorphic(),
            _backendResult.deepClonePolymorphic()
        )
    }
}
