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
 * Bindable model with no fields. The RdId is its whole wire form, so read and write must stay
 * symmetric.
 */
class BeBorder (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeBorder> {
        override val _type: KClass<BeBorder> = BeBorder::class
        
        /**
         * Reads the RdId alone and binds it to a fresh instance via withId.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBorder  {
            val _id = RdId.read(buffer)
            return BeBorder().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBorder)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBorder (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeBorder   {
        // Fresh instance without the RdId, as there is no state to clone.
        return BeBorder()
    }
}
