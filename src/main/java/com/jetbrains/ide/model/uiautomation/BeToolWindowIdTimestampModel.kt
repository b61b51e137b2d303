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
 * Declares no fields; the only value serialized is the RdId inherited from the bindable base.
 */
class BeToolWindowIdTimestampModel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeToolWindowIdTimestampModel> {
        override val _type: KClass<BeToolWindowIdTimestampModel> = BeToolWindowIdTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolWindowIdTimestampModel  {
            val _id = RdId.read(buffer)
            return BeToolWindowIdTimestampModel().withId(_id)
        }
        
        /**
         * Must stay in step with read: one RdId each way, nothing else.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolWindowIdTimestampModel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeToolWindowIdTimestampModel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeToolWindowIdTimestampModel   {
        // The clone is built without the original's id.
        return BeToolWindowIdTimestampModel()
    }
}
