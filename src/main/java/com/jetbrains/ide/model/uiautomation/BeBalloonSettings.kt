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
 * Bindable model with no fields of its own. The wire form is just the RdId, which read and write
 * must agree on.
 */
class BeBalloonSettings (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeBalloonSettings> {
        override val _type: KClass<BeBalloonSettings> = BeBalloonSettings::class
        
        /**
         * Reads only the RdId. Any extra bytes here would desynchronise the read from write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBalloonSettings  {
            val _id = RdId.read(buffer)
            return BeBalloonSettings().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBalloonSettings)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBalloonSettings (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeBalloonSettings   {
        // Returns a new instance without the original's RdId, since there is no other state to
        // copy.
        return BeBalloonSettings()
    }
}
