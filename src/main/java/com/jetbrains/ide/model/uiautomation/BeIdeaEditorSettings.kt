/*
 * Holds a fixed set of editor display settings, two Int counts and nine Bool flags, as an
 * immutable subtype of BeEditorSettings, and carries the rd marshaller that moves it through a
 * protocol buffer. The companion's read and write walk the fields in declaration order, so the
 * layout is purely positional with no tags or lengths. print renders one labelled line per field,
 * and deepClone rebuilds an equal instance from the current values.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * All eleven constructor parameters are read-only vals of primitive types, so an instance never
 * changes after construction and has no reactive properties, id or bindable children.
 */
class BeIdeaEditorSettings(
  val additionalColumnsCount: Int,
  val additionalLinesCount: Int,
  val isCaretRowShown: Boolean,
  val isFoldingOutlineShown: Boolean,
  val isIndentGuidesShown: Boolean,
  val isLineMarkerAreaShown: Boolean,
  val isLineNumbersShown: Boolean,
  val isUseSoftWraps: Boolean,
  val isWhitespacesShown: Boolean,
  val isPaintGutterBackground: Boolean,
  val isShowingSpecialChars: Boolean
) : BeEditorSettings()
{
    //companion
    
    companion object : IMarshaller<BeIdeaEditorSettings> {
        /**
         * _type reports the concrete class this marshaller reads and writes.
         */
        override val _type: KClass<BeIdeaEditorSettings> = BeIdeaEditorSettings::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIdeaEditorSettings  {
            val additionalColumnsCount = buffer.readInt()
            val additionalLinesCount = buffer.readInt()
            val isCaretRowShown = buffer.readBool()
            val isFoldingOutlineShown = buffer.readBool()
            val isIndentGuidesShown = buffer.readBool()
            val isLineMarkerAreaShown = buffer.readBool()
            val isLineNumbersShown = buffer.readBool()
            val isUseSoftWraps = buffer.readBool()
            val isWhitespacesShown = buffer.readBool()
            val isPaintGutterBackground = buffer.readBool()
            val isShowingSpecialChars = buffer.readBool()
            // Values go to the constructor in the same order they were read, which is also the
            // class's parameter order.
            val res = BeIdeaEditorSettings(
            additionalColumnsCount,
            additionalLinesCount,
            isCaretRowShown,
            isFoldingOutlineShown,
            isIndentGuidesShown,
            isLineMarkerAreaShown,
            isLineNumbersShown,
            isUseSoftWraps,
            isWhitespacesShown,
            isPaintGutterBackground,
            isShowingSpecialChars
            )
            return res
        }
        
        /**
         * Writes two Ints, then nine Bools; read consumes them in this same sequence.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIdeaEditorSettings)  {
            // The counts are written with no range check, so negative or very large Int values
            // round-trip unchanged.
            buffer.writeInt(value.additionalColumnsCount)
            buffer.writeInt(value.additionalLinesCount)
            buffer.writeBool(value.isCaretRowShown)
            buffer.writeBool(value.isFoldingOutlineShown)
            buffer.writeBool(value.isIndentGuidesShown)
            buffer.writeBool(value.isLineMarkerAreaShown)
            buffer.writeBool(value.isLineNumbersShown)
            buffer.writeBool(value.isUseSoftWraps)
            buffer.writeBool(value.isWhitespacesShown)
            buffer.writeBool(value.isPaintGutterBackground)
            buffer.writeBool(value.isShowingSpecialChars)
        }
    }
    
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The dump is a header line, an indented block of name = value lines and a closing
        // parenthesis with no newline, so a caller printing nested models continues on the same
        // line after the ).
        printer.println("BeIdeaEditorSettings (")
        printer.indent {
            print("additionalColumnsCount = "); additionalColumnsCount.print(printer); println()
            print("additionalLinesCount = "); additionalLinesCount.print(printer); println()
            print("isCaretRowShown = "); isCaretRowShown.print(printer); println()
            print("isFoldingOutlineShown = "); isFoldingOutlineShown.print(printer); println()
            print("isIndentGuidesShown = "); isIndentGuidesShown.print(printer); println()
            print("isLineMarkerAreaShown = "); isLineMarkerAreaShown.print(printer); println()
            print("isLineNumbersShown = "); isLineNumbersShown.print(printer); println()
            print("isUseSoftWraps = "); isUseSoftWraps.print(printer); println()
            print("isWhitespacesShown = "); isWhitespacesShown.print(printer); println()
            print("isPaintGutterBackground = "); isPaintGutterBackground.print(printer); println()
            print("isShowingSpecialChars = "); isShowingSpecialChars.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    fun deepClone(): BeIdeaEditorSettings   {
        // Every field is an immutable primitive, so passing the current values to the constructor
        // already gives an independent copy with nothing shared.
        return BeIdeaEditorSettings(
            additionalColumnsCount,
            additionalLinesCount,
            isCaretRowShown,
            isFoldingOutlineShown,
            isIndentGuidesShown,
            isLineMarkerAreaShown,
            isLineNumbersShown,
            isUseSoftWraps,
            isWhitespacesShown,
            isPaintGutterBackground,
            isShowingSpecialChars
        )
    }
}
