/*
 * Represents a markup model with no content of its own: its marshaller transfers only the RdId, so
 * identity is all that survives a round trip. read restores that id with withId, while deepClone
 * builds a fresh instance and does not carry the id over.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdEmptyMarkupModel : RdMarkupModelBase() {
    //companion
    
    companion object : IMarshaller<RdEmptyMarkupModel> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<RdEmptyMarkupModel> = RdEmptyMarkupModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEmptyMarkupModel  {
            // The id is the only thing on the wire, and withId attaches it so the rebuilt object
            // has the same id as the one that was written.
            val _id = RdId.read(buffer)
            return RdEmptyMarkupModel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEmptyMarkupModel)  {
            value.rdid.write(buffer)
        }
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEmptyMarkupModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdEmptyMarkupModel   {
        return RdEmptyMarkupModel()
    }
}
