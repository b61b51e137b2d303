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
 * Bindable entity with no fields of its own. It is serialized as just its RdId.
 */
class BeMigLayout (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMigLayout> {
        override val _type: KClass<BeMigLayout> = BeMigLayout::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMigLayout  {
            // Mirrors write: the RdId is read first, then attached to a new instance through
            // withId.
            val _id = RdId.read(buffer)
            return BeMigLayout().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMigLayout)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMigLayout (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMigLayout   {
        // The clone is a fresh instance, and the original's RdId is not carried over.
        return BeMigLayout()
    }
}
