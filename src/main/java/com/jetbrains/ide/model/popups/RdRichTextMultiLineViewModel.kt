/*
 * Holds one optional HTML text block as a reactive property, exposed read-only as htmlTextBlock.
 * Both constructors end in the init blocks, which set optimizeNested on the property and register
 * it as a bindable child named htmlTextBlock. The marshaller writes rdid and then the property;
 * read mirrors that order and restores the id with withId.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdRichTextMultiLineViewModel private constructor(
  private val _htmlTextBlock: RdOptionalProperty<String>
) : ProtoViewModel() {
  //companion
  
  companion object : IMarshaller<RdRichTextMultiLineViewModel> {
    override val _type: KClass<RdRichTextMultiLineViewModel> = RdRichTextMultiLineViewModel::class
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRichTextMultiLineViewModel  {
      val _id = RdId.read(buffer)
      // The property decodes its own state with the String marshaller; this must come after the
      // id, because write emits the id first.
      val _htmlTextBlock = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
      val _res = RdRichTextMultiLineViewModel(_htmlTextBlock)
      _res.withId(_id)
      return _res
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRichTextMultiLineViewModel)  {
      value.rdid.write(buffer)
      RdOptionalProperty.write(ctx, buffer, value._htmlTextBlock)
    }
    
    
  }
  //fields
  val htmlTextBlock: IOptProperty<String> get() = _htmlTextBlock
  //initializer
  init {
    _htmlTextBlock.optimizeNested = true
  }
  
  init {
    // Registering the property as a bindable child ties it to this model's binding, so callers do
    // not bind it separately.
    bindableChildren.add("htmlTextBlock" to _htmlTextBlock)
  }
  //secondary constructor
  constructor() : this(
    RdOptionalProperty<String>(FrameworkMarshallers.String)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter) {
    printer.println("RdRichTextMultiLineViewModel (")
    printer.indent {
      print("htmlTextBlock = "); _htmlTextBlock.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdRichTextMultiLineViewModel  {
    // The property is deep-cloned rather than shared, so the copy does not share reactive state
    // with this instance.
    return RdRichTextMultiLineViewModel(
      _htmlTextBlock.deepClonePolymorphic()
    )
  }
}
