/*
 * Represents one open color chooser: a fixed ColorChooserParam plus two signals, colorChanged and
 * closed, that each carry a nullable color. The marshaller writes the rd id first, then the
 * parameters, then each signal. read takes them back in that same order and restores the id, so
 * the rebuilt session refers to the same entity as the sender's. Both signals are bindable
 * children, so binding the session also binds them. The internal constructor builds fresh signals
 * that share one nullable polymorphic color serializer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ColorChooserSession private constructor(
    val param: ColorChooserParam,
    private val _colorChanged: RdSignal<AbstractColor?>,
    private val _closed: RdSignal<AbstractColor?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ColorChooserSession> {
        override val _type: KClass<ColorChooserSession> = ColorChooserSession::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorChooserSession  {
            val _id = RdId.read(buffer)
            val param = ColorChooserParam.read(ctx, buffer)
            // Each signal is rebuilt with the same nullable color serializer that the internal
            // constructor uses, so values encoded on one side decode on the other.
            val _colorChanged = RdSignal.read(ctx, buffer, __AbstractColorNullableSerializer)
            val _closed = RdSignal.read(ctx, buffer, __AbstractColorNullableSerializer)
            val res = ColorChooserSession(param, _colorChanged, _closed)
            // The id read from the buffer is attached here; without it the rebuilt session would
            // not match the sender's object when bound.
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorChooserSession)  {
            value.rdid.write(buffer)
            ColorChooserParam.write(ctx, buffer, value.param)
            RdSignal.write(ctx, buffer, value._colorChanged)
            RdSignal.write(ctx, buffer, value._closed)
        }
        
        /**
         * Wrapping the polymorphic AbstractColor serializer as nullable lets both signals fire
         * null as well as any registered color subtype.
         */
        private val __AbstractColorNullableSerializer = AbstractPolymorphic(AbstractColor).nullable()
        
    }
    //fields
    val colorChanged: ISignal<AbstractColor?> get() = _colorChanged
    val closed: ISignal<AbstractColor?> get() = _closed
    //initializer
    init {
        // The child names identify each signal within the session, and adding them here is what
        // causes binding the session to bind the signals.
        bindableChildren.add("colorChanged" to _colorChanged)
        bindableChildren.add("closed" to _closed)
    }
    
    //secondary constructor
    internal constructor(
        param: ColorChooserParam
    ) : this(
        param,
        RdSignal(__AbstractColorNullableSerializer),
        RdSignal(__AbstractColorNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorChooserSession (")
        printer.indent {
            print("param = "); param.print(printer); println()
            print("colorChanged = "); _colorChanged.print(printer); println()
            print("closed = "); _closed.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ColorChooserSession   {
        // The parameters are shared rather than copied, because they are immutable values; only
        // the two signals are deep-copied.
        return ColorChooserSession(
            param,
            _colorChanged.deepClonePolymorphic(),
            _closed.deepClonePolymorphic()
        )
    }
}
