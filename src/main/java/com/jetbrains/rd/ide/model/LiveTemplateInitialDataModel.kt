/*
 * Describes the starting state of a live template session as an immutable value and converts it to
 * and from an rd buffer through the companion marshaller. The companion's read and write handle
 * the same five fields in the same fixed order: text control id, document version, variable list,
 * end offset and template hint. Print renders those fields in that order for diagnostics.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersionMarshaller
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Every field is a val, so equality and copy come from the data class, and the interactive model's
 * deepClone can pass an instance through by reference.
 */
data class LiveTemplateInitialDataModel (
    val textControl: TextControlId,
    val documentVersion: TextBufferVersion,
    val variables: List<LiveTemplateVariableModel>,
    val endOffset: Int,
    val templateHint: TemplateHint
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateInitialDataModel> {
        override val _type: KClass<LiveTemplateInitialDataModel> = LiveTemplateInitialDataModel::class
        
        /**
         * Fields are read strictly in the order write emits them; changing the order in only one
         * of the two methods would misalign every later field in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateInitialDataModel  {
            val textControl = TextControlId.read(ctx, buffer)
            val documentVersion = TextBufferVersionMarshaller.read(ctx, buffer)
            // The lambda runs once per stored element, and each call reads one variable model from
            // the same buffer.
            val variables = buffer.readList { LiveTemplateVariableModel.read(ctx, buffer) }
            val endOffset = buffer.readInt()
            val templateHint = buffer.readEnum<TemplateHint>()
            return LiveTemplateInitialDataModel(textControl, documentVersion, variables, endOffset, templateHint)
        }
        
        /**
         * Mirrors read step for step, using the same marshaller for each field, so a value written
         * here reads back with equal fields.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateInitialDataModel)  {
            TextControlId.write(ctx, buffer, value.textControl)
            TextBufferVersionMarshaller.write(ctx, buffer, value.documentVersion)
            buffer.writeList(value.variables) { v -> LiveTemplateVariableModel.write(ctx, buffer, v) }
            buffer.writeInt(value.endOffset)
            buffer.writeEnum(value.templateHint)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateInitialDataModel (")
        printer.indent {
            print("textControl = "); textControl.print(printer); println()
            print("documentVersion = "); documentVersion.print(printer); println()
            print("variables = "); variables.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("templateHint = "); templateHint.print(printer); println()
        }
        printer.print(")")
    }
}
