/*
 * Holds a document extension carrying a breakpoint's condition expression, breakpoint id and
 * optional source position, together with its rd marshaller. The companion's write emits the rd
 * id, key, expression, breakpoint id and nullable polymorphic position in that order, and read
 * consumes the same order before reattaching the id with withId. print renders each field for
 * debugging.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.SourcePositionBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BreakpointConditionInfo(
  val initialExpression: CodeWithMeExpressionModel,
  val breakpointId: String,
  val sourcePosition: SourcePositionBase?,
  key: String
) : DocumentExtension(key) {
  
  override fun print(printer: PrettyPrinter) {
    printer.println("BreakpointConditionInfo (")
    printer.indent {
      print("initialExpression = "); initialExpression.print(printer); println()
      print("breakpointId = "); breakpointId.print(printer); println()
      print("sourcePosition = "); sourcePosition.print(printer); println()
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
  
  /**
   * Passes the same expression and position references to the constructor, so those nested objects
   * are shared with the original rather than cloned.
   */
  override fun deepClone(): BreakpointConditionInfo {
    return BreakpointConditionInfo(initialExpression, breakpointId, sourcePosition, key)
  }
  
  companion object : IMarshaller<BreakpointConditionInfo> {
    override val _type: KClass<BreakpointConditionInfo> = BreakpointConditionInfo::class
    
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BreakpointConditionInfo {
      // The read order must mirror write exactly (id, key, expression, breakpoint id, then
      // position); changing only one side shifts every later field.
      val _id = RdId.read(buffer)
      val key = buffer.readString()
      val initialExpression = CodeWithMeExpressionModel.read(ctx, buffer)
      val breakpointId = buffer.readString()
      // readNullable first consumes the presence marker that writeNullable emits, so a null
      // position takes no further bytes.
      val sourcePosition = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, SourcePositionBase) as (SourcePositionBase) }
      return BreakpointConditionInfo(initialExpression, breakpointId, sourcePosition, key).withId(_id) as (BreakpointConditionInfo)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BreakpointConditionInfo) {
      value.rdid.write(buffer)
      buffer.writeString(value.key)
      CodeWithMeExpressionModel.write(ctx, buffer, value.initialExpression)
      buffer.writeString(value.breakpointId)
      buffer.writeNullable(value.sourcePosition) { it -> ctx.serializers.writePolymorphic(ctx, buffer, it) }
    }
  }
}
