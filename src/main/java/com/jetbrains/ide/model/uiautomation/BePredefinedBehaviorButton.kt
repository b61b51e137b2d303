package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Control with no fields of its own, so its wire form is only its RdId. If a field is added, read
 * and write must both add it in the same order.
 */
class BePredefinedBehaviorButton (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BePredefinedBehaviorButton> {
        override val _type: KClass<BePredefinedBehaviorButton> = BePredefinedBehaviorButton::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePredefinedBehaviorButton  {
            val _id = RdId.read(buffer)
            return BePredefinedBehaviorButton().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePredefinedBehaviorButton)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BePredefinedBehaviorButton (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BePredefinedBehaviorButton   {
        // The copy has no RdId. In this file, only read gives an instance an id, through withId.
        return BePredefinedBehaviorButton()
    }
}
