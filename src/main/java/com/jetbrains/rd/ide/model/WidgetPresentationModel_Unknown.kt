/*
 * Stands in for a WidgetPresentationModel subtype the receiver did not recognise. It keeps the
 * type id and the raw payload bytes next to the shortcut text, tooltip text and click members of
 * the base class. The short constructor builds fresh null-valued properties and a new signal. The
 * companion can write such an instance back out but never reads one, so instances have to be built
 * with their id and bytes already in hand.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/** Instance of an unrecognised [WidgetPresentationModel] subtype, carrying its raw serialized bytes. */
class WidgetPresentationModel_Unknown(
  _shortcutText: RdProperty<String?>,
  _tooltipText: RdProperty<String?>,
  _click: RdSignal<MouseEventModel>,
  override val unknownId: RdId,
  val unknownBytes: ByteArray
) : WidgetPresentationModel(_shortcutText,_tooltipText,_click), IUnknownInstance {
  //constructor
  
  constructor(unknownId: RdId, unknownBytes: ByteArray) : this(
    RdProperty(null, __StringNullableSerializer),
    RdProperty(null, __StringNullableSerializer),
    RdSignal(MouseEventModel),
    unknownId,
    unknownBytes
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    // Only the three base-class members are printed; unknownId and unknownBytes are left out of
    // the output.
    printer.println("WidgetPresentationModel_Unknown (")
    printer.indent {
      print("shortcutText = "); _shortcutText.print(printer); println()
      print("tooltipText = "); _tooltipText.print(printer); println()
      print("click = "); _click.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): WidgetPresentationModel_Unknown   {
    // The properties and the signal are cloned, but unknownId and the byte array are passed by
    // reference, so the clone shares the same array as this instance.
    return WidgetPresentationModel_Unknown(
      _shortcutText.deepClonePolymorphic(),
      _tooltipText.deepClonePolymorphic(),
      _click.deepClonePolymorphic(),
      unknownId,
      unknownBytes
    )
  }
  companion object : IMarshaller<WidgetPresentationModel_Unknown> {
    override val _type: KClass<WidgetPresentationModel_Unknown> = WidgetPresentationModel_Unknown::class
    
    /**
     * Declared in the companion so the secondary constructor can build its empty nullable-string
     * properties with it.
     */
    private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WidgetPresentationModel_Unknown   = throw NotImplementedError("Unknown instances should not be read via serializer")
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WidgetPresentationModel_Unknown)  {
      // Emits the instance's rdid, then the two properties and the signal in base-class order, and
      // last the captured bytes, so the stored payload follows the known fields.
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._shortcutText)
      RdProperty.write(ctx, buffer, value._tooltipText)
      RdSignal.write(ctx, buffer, value._click)
      buffer.writeByteArrayRaw(value.unknownBytes)
    }
    
  }
}
