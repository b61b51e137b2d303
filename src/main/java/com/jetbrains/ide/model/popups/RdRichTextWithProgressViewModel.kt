/*
 * Pairs a nullable HTML text block with an optional progress fraction, both held as reactive
 * properties and exposed through read-only getters. The init blocks set optimizeNested on both and
 * register them as bindable children named htmlTextBlock and fraction. The marshaller writes rdid,
 * then htmlTextBlock, then fraction, and read takes them back in exactly that order before
 * restoring the id with withId.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdRichTextWithProgressViewModel private constructor(
  private val _htmlTextBlock: RdProperty<String?>,
  private val _fraction: RdOptionalProperty<Double>
) : ProtoViewModel() {
  //companion
  
  companion object : IMarshaller<RdRichTextWithProgressViewModel> {
    /**
     * Built once and shared by read and the no-argument constructor, so both encode htmlTextBlock
     * with the same nullable String marshaller.
     */
    private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    
    override val _type: KClass<RdRichTextWithProgressViewModel> = RdRichTextWithProgressViewModel::class
    
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRichTextWithProgressViewModel  {
      val _id = RdId.read(buffer)
      val _htmlTextBlock = RdProperty.read(ctx, buffer, __StringNullableSerializer)
      // Fraction uses the plain Double marshaller; it is optional because it is an
      // RdOptionalProperty, not because of a nullable serializer.
      val _fraction = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Double)
      val _res = RdRichTextWithProgressViewModel(_htmlTextBlock, _fraction)
      _res.withId(_id)
      return _res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRichTextWithProgressViewModel)  {
      value.rdid.write(buffer)
      RdProperty.write(ctx, buffer, value._htmlTextBlock)
      RdOptionalProperty.write(ctx, buffer, value._fraction)
    }
    
    
  }
  //fields
  /**
   * Nullable text block.
   */
  val htmlTextBlock: IProperty<String?> get() = _htmlTextBlock
  /**
   * The no-argument constructor starts htmlTextBlock at null, but it creates fraction with no
   * initial value.
   */
  val fraction: IOptProperty<Double> get() = _fraction
  //initializer
  init {
    _htmlTextBlock.optimizeNested = true
    _fraction.optimizeNested = true
  }
  
  init {
    bindableChildren.add("htmlTextBlock" to _htmlTextBlock)
    bindableChildren.add("fraction" to _fraction)
  }
  //secondary constructor
  constructor() : this(
    RdProperty<String?>(null, __StringNullableSerializer),
    RdOptionalProperty<Double>(FrameworkMarshallers.Double)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdRichTextWithProgressViewModel (")
    printer.indent {
      print("htmlTextBlock = "); _htmlTextBlock.print(printer); println()
      print("fraction = "); _fraction.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdRichTextWithProgressViewModel  {
    // Each property is deep-cloned, so the copy's text and fraction change independently of this
    // instance.
    return RdRichTextWithProgressViewModel(
      _htmlTextBlock.deepClonePolymorphic(),
      _fraction.deepClonePolymorphic()
    )
  }
}
