/*
 * Specializes the button action without adding state, so its only member is the click signal
 * inherited from the base. The companion marshaller writes the rd id and then the signal. read
 * consumes them in the same order and reattaches the id to the new instance. deepClone copies just
 * the signal.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeUserAction private constructor(
  _click: RdSignal<Unit>
) : BeButtonAction(_click)
 {
    /**
     * The public constructor builds a fresh signal whose events carry no payload, using the Void
     * marshaller.
     */
    constructor(): this(RdSignal<Unit>(FrameworkMarshallers.Void))
    //companion
    
    companion object : IMarshaller<BeUserAction> {
        override val _type: KClass<BeUserAction> = BeUserAction::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeUserAction  {
            val id = RdId.read(buffer)
            val click = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val res = BeUserAction(click)
            // Attaching the id read from the buffer gives the new instance the same rd identity as
            // the one that was written.
            res.withId(id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeUserAction)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._click)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeUserAction (")
        printer.indent {
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeUserAction   {
        // Unlike read, no id is attached here, so the clone starts with only a copied signal.
        return BeUserAction(_click.deepClonePolymorphic())
    }
}
