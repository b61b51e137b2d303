package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeDynamicControlContainer (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeDynamicControlContainer> {
        override val _type: KClass<BeDynamicControlContainer> = BeDynamicControlContainer::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeDynamicControlContainer  {
            val _id = RdId.read(buffer)
            // Only the entity id travels on the wire; the instance is rebuilt empty and tagged
            // with that id.
            return BeDynamicControlContainer().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeDynamicControlContainer)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeDynamicControlContainer (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeDynamicControlContainer   {
        // The clone is a fresh instance; withId is not called, so it does not take over this
        // instance's id.
        return BeDynamicControlContainer()
    }
}
