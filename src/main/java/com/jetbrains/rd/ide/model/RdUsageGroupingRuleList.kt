/*
 * Wraps a list of usage grouping rules as one bindable model object. The marshaller writes the
 * RdId and then the list, sending each element through the rule's own marshaller. Read restores
 * both in that order and reattaches the id with withId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdUsageGroupingRuleList (
  val items: List<RdUsageGroupingRule>
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<RdUsageGroupingRuleList> {
    override val _type: KClass<RdUsageGroupingRuleList> = RdUsageGroupingRuleList::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageGroupingRuleList  {
      val _id = RdId.read(buffer)
      // readList reads the element count and then calls the rule reader once per element, so an
      // empty list on the wire yields an empty items list.
      val items = buffer.readList { RdUsageGroupingRule.read(ctx, buffer) }
      return RdUsageGroupingRuleList(items).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageGroupingRuleList)  {
      value.rdid.write(buffer)
      buffer.writeList(value.items) { v -> RdUsageGroupingRule.write(ctx, buffer, v) }
    }
    
    
  }
  //init
  init {
    // The whole list is registered as this object's only bindable child, under the name items.
    bindableChildren.add("items" to items)
  }
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdUsageGroupingRuleList (")
    printer.indent {
      print("items = "); items.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdUsageGroupingRuleList   {
    // Each rule is deep-cloned polymorphically, so the copy holds its own rule objects, each with
    // its own enabled property.
    return RdUsageGroupingRuleList(
      items.deepClonePolymorphic()
    )
  }
}
