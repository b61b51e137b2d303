/*
 * Defines a button action that carries no state beyond the click signal it passes up to
 * BeButtonAction, plus the companion marshaller that sends it over the rd protocol. Write emits
 * the entity id and then the click signal, and read consumes them in that same order, so the two
 * methods must change together.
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

class BeEmptyAction private constructor(
    _click: RdSignal<Unit>
) : BeButtonAction(_click) {
    //companion
    
    companion object : IMarshaller<BeEmptyAction> {
        override val _type: KClass<BeEmptyAction> = BeEmptyAction::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEmptyAction  {
            val _id = RdId.read(buffer)
            val _click = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val res = BeEmptyAction(_click)
            // Restores the id read first so the rebuilt action keeps the identity of the written
            // one.
            return res.withId(_id) as BeEmptyAction
            
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEmptyAction)  {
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
    override fun print(printer: PrettyPrinter) {
        printer.println("BeEmptyAction (")
        printer.indent {
            print("click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeEmptyAction   {
        // The click signal is cloned, not shared, so the copy gets its own signal object.
        return BeEmptyAction(
            _click.deepClonePolymorphic()
        )
    }
}
