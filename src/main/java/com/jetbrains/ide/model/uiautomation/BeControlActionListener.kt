/*
 * Pairs a control focus action with an rd signal that acts as its reaction, so the listener can be
 * printed, deep-cloned and sent over the protocol. The public constructor builds a fresh Void
 * signal, and the private one takes an existing signal for cloning and reading. The companion
 * marshaller writes the id, the signal, the overrideDefault flag and then the action. Its read
 * method must consume these values in that same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeControlActionListener private constructor(
    val action: BeControlAction,
    _reaction: RdSignal<Unit>,
    overrideDefault: Boolean = false
) : BeActionListener(_reaction, overrideDefault)
 {
    /**
     * Callers get a new signal carrying Unit with the Void marshaller, so they choose only the
     * action and overrideDefault.
     */
    constructor(
        action: BeControlAction,
        overrideDefault: Boolean = false
    ) : this(
        action,
        RdSignal<Unit>(FrameworkMarshallers.Void),
        overrideDefault
    )

    override fun print(printer: PrettyPrinter) {
        printer.println("BeControlActionListener (")
        printer.indent {
            print("action = "); action.print(printer); println()
            print("reaction = "); _reaction.print(printer); println()
            print("overrideDefault = "); overrideDefault.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * The action enum value is shared as is, while the signal is deep-cloned so that the copy gets
     * its own reaction.
     */
    override fun deepClone(): BeControlActionListener {
        return BeControlActionListener(
            action,
            _reaction.deepClonePolymorphic(),
            overrideDefault
        )
    }

    companion object : IMarshaller<BeControlActionListener> {
        override val _type: KClass<BeControlActionListener> = BeControlActionListener::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlActionListener  {
            // Fields are read in the exact order write emits them: id, signal, flag, action.
            // Reordering either side shifts every later value and corrupts it.
            val _id = RdId.read(buffer)
            val _reaction = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void) as RdSignal<Unit>
            val overrideDefault = buffer.readBool()
            val action = buffer.readEnum<BeControlAction>()
            
            // withId attaches the id read first, so the rebuilt listener carries the same rdid
            // that the writer sent.
            return BeControlActionListener(action, _reaction, overrideDefault).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlActionListener)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reaction)
            buffer.writeBool(value.overrideDefault)
            buffer.writeEnum(value.action)
        }
    }
}
