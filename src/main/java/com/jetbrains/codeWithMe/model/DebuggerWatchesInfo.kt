/*
 * Carries a watch expression and an optional source position as a keyed document extension, and
 * marshals it for the rd protocol. write emits the rd id, then the key, the expression and the
 * nullable position, and read consumes them in that same order. The position goes through the
 * context's polymorphic serializers because its declared type is SourcePositionBase, and the value
 * may be any registered subtype.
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

/**
 * Document extension carrying a debugger watch expression and its optional source position.
 */
class DebuggerWatchesInfo (
  val initialExpression: CodeWithMeExpressionModel,
  val sourcePosition: SourcePositionBase?,
  key: String
) : DocumentExtension(key) {
  companion object : IMarshaller<DebuggerWatchesInfo> {
    override val _type: KClass<DebuggerWatchesInfo> = DebuggerWatchesInfo::class

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerWatchesInfo {
      // The id is read first and reattached with withId, so the rebuilt object keeps the identity
      // it was written with.
      val _id = RdId.read(buffer)
      val key = buffer.readString()
      val initialExpression = CodeWithMeExpressionModel.read(ctx, buffer)
      // readNullable checks the presence marker written by writeNullable, so a null position skips
      // the polymorphic read entirely.
      val sourcePosition = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, SourcePositionBase) } 
      return DebuggerWatchesInfo(initialExpression, sourcePosition, key).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerWatchesInfo)  {
      value.rdid.write(buffer)
      buffer.writeString(value.key)
      CodeWithMeExpressionModel.write(ctx, buffer, value.initialExpression)
      buffer.writeNullable(value.sourcePosition) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
    }
  }

  /**
   * The clone shares the same expression and position instances rather than copying them.
   */
  override fun deepClone(): DebuggerWatchesInfo = DebuggerWatchesInfo(initialExpression, sourcePosition, key)

  override fun print(printer: PrettyPrinter) {
    printer.println("DebuggerWatchesInfo (")
    printer.indent {
      print("initialExpression = "); initialExpression.print(printer); println()
      print("sourcePosition = "); sourcePosition.print(printer); println()
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
}
