package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Listener that reacts to keyboard shortcuts given by their key stroke texts; the base fields go
 * first, as BeActionListener's unknown-instance reader expects.
 */
class BeShortcutListener private constructor(
    val shortcuts: List<String>,
    _reaction: RdSignal<Unit>,
    overrideDefault: Boolean = false
) : BeActionListener(
    _reaction,
    overrideDefault
) {
    //companion
    
    companion object : IMarshaller<BeShortcutListener> {
        override val _type: KClass<BeShortcutListener> = BeShortcutListener::class
        
        /**
         * The base fields, reaction and overrideDefault, come before shortcuts, as
         * BeActionListener's unknown-instance reader expects; write must keep the same order.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeShortcutListener  {
            val _id = RdId.read(buffer)
            val _reaction = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // overrideDefault defaults to false only in the constructors; on the wire it is always
            // present.
            val overrideDefault = buffer.readBool()
            // Shortcuts are plain strings, in the order they were written; an empty list
            // round-trips as empty.
            val shortcuts = buffer.readList { buffer.readString() }
            return BeShortcutListener(shortcuts, _reaction, overrideDefault).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeShortcutListener)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reaction)
            buffer.writeBool(value.overrideDefault)
            buffer.writeList(value.shortcuts) { v -> buffer.writeString(v) }
        }
    }
    /**
     * Creates a new, unbound reaction signal.
     */
    constructor(shortcuts: List<String>, overrideDefault: Boolean = false) :
        this(shortcuts, RdSignal<Unit>(FrameworkMarshallers.Void), overrideDefault)
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeShortcutListener (")
        printer.indent {
            print("shortcuts = "); shortcuts.print(printer); println()
            print("reaction = "); _reaction.print(printer); println()
            print("overrideDefault = "); overrideDefault.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeShortcutListener   {
        // Only the reaction signal is cloned. The shortcuts list is passed by reference to the
        // copy, and the copy has no RdId.
        return BeShortcutListener(
            shortcuts,
            _reaction.deepClonePolymorphic(),
            overrideDefault
        )
    }
}
