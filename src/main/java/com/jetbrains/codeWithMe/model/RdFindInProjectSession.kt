/*
 * Defines a bindable protocol object that pairs a find-in-project model with two asynchronous
 * signals. One signal carries usages and the other carries a payload-free ready notification. The
 * companion marshaller reads and writes the id, the model and both signals in the same order, so
 * read and write must change together. The public constructor makes fresh signals, and the init
 * block configures them and registers them as bindable children of the session.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdFindInProjectSession private constructor(
    val model: RdFindInProjectModel,
    private val _consumer: RdSignal<RdFindInProjectUsage>,
    private val _ready: RdSignal<Unit>
) : RdBindableBase() {
    companion object : IMarshaller<RdFindInProjectSession> {
        override val _type: KClass<RdFindInProjectSession> = RdFindInProjectSession::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindInProjectSession {
            val _id = RdId.read(buffer)
            val model = RdFindInProjectModel.read(ctx, buffer)
            val _consumer = RdSignal.read(ctx, buffer, RdFindInProjectUsage)
            val _ready = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The id read first is attached with withId so both sides refer to the same entity,
            // and the cast narrows the result back to the session type.
            return RdFindInProjectSession(model, _consumer, _ready).withId(_id) as RdFindInProjectSession
        }

        /**
         * The fields are written in the order read expects: id, model, consumer, ready.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindInProjectSession) {
            value.rdid.write(buffer)
            RdFindInProjectModel.write(ctx, buffer, value.model)
            RdSignal.write(ctx, buffer, value._consumer)
            RdSignal.write(ctx, buffer, value._ready)
        }

    }

    //secondary constructor

    constructor(model: RdFindInProjectModel) : this(
        model,
        RdSignal(RdFindInProjectUsage),
        RdSignal(FrameworkMarshallers.Void)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindInProjectSession (")
        printer.indent {
            print("model = "); model.print(printer); println()
            print("consumer = "); _consumer.print(printer); println()
            print("ready = "); _ready.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdFindInProjectSession {
        // The model is passed through unchanged while both signals are cloned, and no id is
        // attached to the copy.
        return RdFindInProjectSession(
            model,
            _consumer.deepClonePolymorphic(),
            _ready.deepClonePolymorphic()
        )
    }

    /**
     * Both signals are marked async and registered under the names consumer and ready during
     * construction, so they are bound together with the session.
     */
    init {
        _consumer.async = true
        _ready.async = true
        bindableChildren.add("consumer" to _consumer)
        bindableChildren.add("ready" to _ready)
    }

    //methods
    val consumer: IAsyncSignal<RdFindInProjectUsage> get() = _consumer
    /**
     * Callers get read-only IAsyncSignal views rather than the underlying RdSignal fields.
     */
    val ready: IAsyncSignal<Unit> get() = _ready
}
