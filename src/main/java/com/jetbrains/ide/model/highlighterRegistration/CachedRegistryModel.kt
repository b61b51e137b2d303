/*
 * Defines a registry model variant that has no fields of its own. Its marshaller writes and reads
 * only the object's RdId and attaches it with withId on read, so a peer can bind the value to the
 * same identity.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CachedRegistryModel : AbstractRegistryModel() {
    companion object : IMarshaller<CachedRegistryModel> {
        override val _type: KClass<CachedRegistryModel> = CachedRegistryModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CachedRegistryModel {
            // The wire form is just the RdId; no other data follows it, so read and write must
            // stay symmetric at this single value.
            val _id = RdId.read(buffer)
            return CachedRegistryModel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CachedRegistryModel)  {
            value.rdid.write(buffer)
        }
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("CachedRegistryModel (")
        printer.print(")")
    }
    
    /**
     * With no fields to copy, the clone is a fresh instance built by the no-argument constructor.
     */
    override fun deepClone(): CachedRegistryModel   {
        return CachedRegistryModel(
        )
    }
}
