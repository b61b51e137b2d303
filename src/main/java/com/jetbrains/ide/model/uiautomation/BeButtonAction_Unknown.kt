/*
 * Holds a button action whose concrete subtype was not recognized when read. It keeps the unknown
 * type id and the unparsed trailing bytes so the object can be written back unchanged. It is
 * created only by BeButtonAction.readUnknownInstance or the secondary constructor. That is why the
 * marshaller's read throws. write emits id, click signal, then the raw bytes, which is the same
 * layout readUnknownInstance consumed.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeButtonAction_Unknown (
  _click: RdSignal<Unit>,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : BeButtonAction(_click), IUnknownInstance {
  /**
   * Builds an instance with a fresh click signal for callers that have only the unknown id and
   * bytes.
   */
  constructor(unknownId: RdId, unknownBytes: ByteArray) : this(
      RdSignal(FrameworkMarshallers.Void),
      unknownId,
      unknownBytes
  )

  companion object : IMarshaller<BeButtonAction_Unknown> {
    override val _type: KClass<BeButtonAction_Unknown> = BeButtonAction_Unknown::class
    
    // Always throws, because these instances have no marshaller of their own to read through.
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeButtonAction_Unknown  = throw NotImplementedError("Unknown instances should not be read via serializer")
    
  
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeButtonAction_Unknown)  {
      // Order must stay id, click, raw bytes to match BeButtonAction.readUnknownInstance. The
      // bytes are appended unparsed.
      value.rdid.write(buffer)
      RdSignal.write(ctx, buffer, value._click)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
  }
  override fun print(printer: PrettyPrinter) {
    printer.println("BeButtonAction_Unknown (")
    printer.indent {
      print("click = "); _click.print(printer); println()
    }
    printer.print(")")
  }
  /**
   * Only the click signal is cloned. The same unknownId and the same unknownBytes array are passed
   * on, so the clone and the source share that array.
   */
  override fun deepClone(): BeButtonAction_Unknown   {
    return BeButtonAction_Unknown(
      _click.deepClonePolymorphic(),
      unknownId,
      unknownBytes
    )
  }
}
