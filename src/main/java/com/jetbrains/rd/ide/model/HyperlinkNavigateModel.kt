/*
 * Markup model extension that exposes one signal of Long values, named navigate, and is identified
 * by a string key passed to the base. The companion marshaller writes the rd id, then the key,
 * then the signal. Read rebuilds the model in that same order and then restores the id with
 * withId. The init block registers the signal as a bindable child so that it binds together with
 * this model. The public constructor supplies a fresh signal, while the private one serves reading
 * and cloning.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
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

class HyperlinkNavigateModel private constructor(
    private val _navigate: RdSignal<Long>,
    key: String
) : MarkupModelExtension(key)
{
    //companion
    
    companion object : IMarshaller<HyperlinkNavigateModel> {
        override val _type: KClass<HyperlinkNavigateModel> = HyperlinkNavigateModel::class
        
        @Suppress("UNCHECKED_CAST", "USELESS_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HyperlinkNavigateModel  {
            val id = RdId.read(buffer)
            val key = buffer.readString()
            // The signal is read with the Long marshaller, matching the one the public constructor
            // gives it.
            val _navigate = RdSignal.read(ctx, buffer, FrameworkMarshallers.Long)
            return HyperlinkNavigateModel(_navigate, key).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HyperlinkNavigateModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdSignal.write(ctx, buffer, value._navigate)
        }
        
        
    }
    //fields
    val navigate : ISignal<Long> get() = _navigate
    //initializer
    init {
        bindableChildren.add("navigate" to _navigate)
    }
    
    constructor(key: String) : this(
        RdSignal<Long>(FrameworkMarshallers.Long),
        key
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HyperlinkNavigateModel (")
        printer.indent {
            print("navigate = "); _navigate.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HyperlinkNavigateModel   {
        // The signal is cloned polymorphically and the key is reused, so the copy gets its own
        // signal rather than sharing this one.
        return HyperlinkNavigateModel(
            _navigate.deepClonePolymorphic(),
            key
        )
    }
}
