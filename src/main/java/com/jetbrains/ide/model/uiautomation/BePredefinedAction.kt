/*
 * A button action that has no fields of its own beyond the click signal inherited from
 * BeButtonAction. The companion marshaller writes the id followed by the click signal and reads
 * them back in that order, restoring the id with withId. The public no-argument constructor
 * creates a fresh click signal, and deepClone copies that signal into a new instance.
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

class BePredefinedAction private constructor(
    _click: RdSignal<Unit>
) : BeButtonAction(_click) {
    //companion
    
    companion object : IMarshaller<BePredefinedAction> {
        override val _type: KClass<BePredefinedAction> = BePredefinedAction::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePredefinedAction  {
            // The id must be read before the signal to match the order in write.
            val _id = RdId.read(buffer)
            val _click = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            return BePredefinedAction(_click).withId(_id)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePredefinedAction)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._click)
        }
        
        
    }
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Output has the form BePredefinedAction ( with click printed on an indented line, then a
        // closing parenthesis.
        printer.println("BePredefinedAction (")
        printer.indent {
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BePredefinedAction   {
        // The clone gets a deep copy of click. No withId call is made, so it does not carry this
        // instance's id.
        return BePredefinedAction(
            _click.deepClonePolymorphic()
        )
    }
}
