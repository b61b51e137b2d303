/*
 * Defines a markup model extension that carries one signal of gutter execution requests between
 * protocol peers, together with its marshaller. The companion writes the id, the key and then the
 * signal, and read rebuilds the model from those three in the same order. The public constructor
 * creates a fresh signal, while read and deepClone pass one in through the private constructor.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class GutterMarkActionModel private constructor(
    private val _leftClick: RdSignal<RdGutterExecutionRequest>,
    key: String
) : MarkupModelExtension(key)  {
    companion object : IMarshaller<GutterMarkActionModel> {
        override val _type: KClass<GutterMarkActionModel> = GutterMarkActionModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GutterMarkActionModel  {
            // Fields are read in exactly the order write emits them (id, key, signal), so changing
            // one side without the other misaligns every later byte in the buffer.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val _leftClick = RdSignal.read(ctx, buffer, RdGutterExecutionRequest)
            return GutterMarkActionModel(_leftClick, key).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GutterMarkActionModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdSignal.write(ctx, buffer, value._leftClick)
        }

    }

    //fields
    val leftClick: ISignal<RdGutterExecutionRequest> get() = _leftClick
    //initializer
    init {
        // Registering the signal under the name leftClick adds it to the model's bindable
        // children, which the printed form also reports under that name.
        bindableChildren.add("leftClick" to _leftClick)
    }

    //secondary constructor
    constructor(
        key: String
    ) : this(
        RdSignal(RdGutterExecutionRequest),
        key
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GutterMarkActionModel (")
        printer.indent {
            print("leftClick = "); _leftClick.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): GutterMarkActionModel   {
        // The copy gets a cloned signal and the same key, but no id is assigned here, unlike in
        // read.
        return GutterMarkActionModel(
            _leftClick.deepClonePolymorphic(),
            key
        )
    }
}
