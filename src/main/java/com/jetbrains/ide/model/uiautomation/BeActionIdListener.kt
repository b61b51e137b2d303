/*
 * A concrete action listener that adds an actionId string to the base listener's reaction signal
 * and overrideDefault flag. The companion marshaller writes rdid, reaction, overrideDefault and
 * actionId in that order, and read consumes them in that same order before restoring the id with
 * withId. The public constructor creates a new Void signal, while read and deepClone pass an
 * existing signal through the private constructor.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class BeActionIdListener private constructor(
    val actionId: String,
    _reaction: RdSignal<Unit>,
    overrideDefault: Boolean = false
) :
    BeActionListener (
    _reaction,
    overrideDefault
) {
    
    companion object : IMarshaller<BeActionIdListener> {
        override val _type: KClass<BeActionIdListener> = BeActionIdListener::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeActionIdListener  {
            // The reaction and overrideDefault are read before actionId, the same prefix that
            // BeActionListener.readUnknownInstance reads for subtypes it does not know. Swapping
            // the order here would break the match with write.
            val _id = RdId.read(buffer)
            val _reaction = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val overrideDefault = buffer.readBool()
            val actionId = buffer.readString()
            // withId gives the new object the RdId that was read from the buffer, so it keeps its
            // identity across the protocol.
            return BeActionIdListener(actionId, _reaction, overrideDefault).withId(_id)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeActionIdListener)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reaction)
            buffer.writeBool(value.overrideDefault)
            buffer.writeString(value.actionId)
        }
    }
    /**
     * The trailing empty block adds nothing; all setup happens in the delegated constructor and
     * the base class.
     */
    constructor(actionId: String, overrideDefault: Boolean = false) : 
        this(actionId, RdSignal<Unit>(FrameworkMarshallers.Void), overrideDefault) {}
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeActionIdListener (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("reaction = "); _reaction.print(printer); println()
            print("overrideDefault = "); overrideDefault.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Only the signal is cloned. actionId and overrideDefault are immutable values and are reused
     * as they are.
     */
    override fun deepClone(): BeActionIdListener   {
        return BeActionIdListener(
            actionId,
            _reaction.deepClonePolymorphic(),
            overrideDefault
        )
    }
}
