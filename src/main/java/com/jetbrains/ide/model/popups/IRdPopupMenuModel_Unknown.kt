/*
 * Represents a popup menu model of an unrecognized type by keeping its type id and the bytes that
 * followed its RdId. Writing emits the RdId and then those bytes unchanged. Reading through this
 * marshaller throws, because IRdPopupMenuModel.readUnknownInstance creates these instances
 * instead.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.RdId
import kotlin.reflect.KClass

class IRdPopupMenuModel_Unknown (
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : IRdPopupMenuModel(), com.jetbrains.rd.framework.IUnknownInstance {
  
  
  
  
  
  
  
  
  override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter) {
    printer.println("IRdPopupMenuModel_Unknown (")
    // Only the type name is printed, and neither unknownId nor unknownBytes appears.
    printer.print(")")
  }
  override fun deepClone(): IRdPopupMenuModel_Unknown   {
    return IRdPopupMenuModel_Unknown(
      unknownId,
      unknownBytes
    )
  }
  companion object : com.jetbrains.rd.framework.IMarshaller<IRdPopupMenuModel_Unknown> {
    override val _type: KClass<IRdPopupMenuModel_Unknown> = IRdPopupMenuModel_Unknown::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer): IRdPopupMenuModel_Unknown  {
      throw NotImplementedError("Unknown instances should not be read via serializer")
    }
    
    override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer, value: IRdPopupMenuModel_Unknown)  {
      value.rdid.write(buffer)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
    
  }
}
