/*
 * Marks a popup menu as canceled, using a popup model subtype that has no fields. Its marshaller
 * writes and reads only the RdId, so that id is the marker's whole wire form. deepClone returns a
 * new empty marker and does not copy the id.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.withId
import kotlin.reflect.KClass

class CanceledPopupMenuMarker (
  
) : IRdPopupMenuModel() {
  
  
  
  
  
  
  
  
  override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter) {
    printer.println("CanceledPopupMenuMarker (")
    printer.print(")")
  }
  override fun deepClone(): CanceledPopupMenuMarker   {
    return CanceledPopupMenuMarker(
    )
  }
  companion object : com.jetbrains.rd.framework.IMarshaller<CanceledPopupMenuMarker> {
    override val _type: KClass<CanceledPopupMenuMarker> = CanceledPopupMenuMarker::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer): CanceledPopupMenuMarker  {
      val _id = RdId.read(buffer)
      // Nothing follows the id on the wire, so reading ends here.
      return CanceledPopupMenuMarker().withId(_id)
    }
    
    override fun write(ctx: com.jetbrains.rd.framework.SerializationCtx, buffer: AbstractBuffer, value: CanceledPopupMenuMarker)  {
      value.rdid.write(buffer)
    }
    
    
  }
}
