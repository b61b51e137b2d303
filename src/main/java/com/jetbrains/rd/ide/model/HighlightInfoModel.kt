/*
 * Carries one highlight's type, optional tooltip, optional description and async-tooltip flag as a
 * single value across the rd protocol. The companion marshaller writes the fields in a fixed
 * order: the type through IdeaHighlightInfoType's own marshaller, each nullable string as a
 * presence flag followed by the text, then the boolean. read must consume exactly that order, so
 * any field change has to be made in both read and write. print gives an indented, field-per-line
 * dump, and equals and hashCode compare all four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlightInfoModel (
    val type: IdeaHighlightInfoType,
    val tooltip: String?,
    val description: String?,
    val useAsyncTooltips: Boolean
) : IPrintable {
    companion object : IMarshaller<HighlightInfoModel> {
        override val _type: KClass<HighlightInfoModel> = HighlightInfoModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightInfoModel  {
            // The type is read first because write emits it first, and the bytes carry no field
            // names.
            val type = IdeaHighlightInfoType.read(ctx, buffer)
            // This boolean is the presence flag that writeNullable emits in write. When it is
            // false, the field becomes null and no string is consumed.
            val tooltip = if (buffer.readBoolean()) buffer.readString() else null
            val description = if (buffer.readBoolean()) buffer.readString() else null
            val useAsyncTooltips = buffer.readBool()
            return HighlightInfoModel(type, tooltip, description, useAsyncTooltips)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightInfoModel)  {
            IdeaHighlightInfoType.write(ctx, buffer, value.type)
            // A null tooltip or description costs only its flag, so read relies on that flag to
            // know whether a string follows.
            buffer.writeNullable(value.tooltip) {buffer.writeString(it)}
            buffer.writeNullable(value.description) {buffer.writeString(it)}
            buffer.writeBool(value.useAsyncTooltips)
        }
        
        
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlightInfoModel (")
        printer.indent {
            print("type = "); type.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("description = "); description.print(printer); println()
            print("useAsyncTooltips = "); useAsyncTooltips.print(printer); println()
        }
        printer.print(")")
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The comparison uses the exact runtime class, so an instance of any other class is
        // unequal even when its fields match.
        if (other == null || other::class != this::class) return false
        
        other as HighlightInfoModel
        
        if (type != other.type) return false
        if (tooltip != other.tooltip) return false
        if (description != other.description) return false
        if (useAsyncTooltips != other.useAsyncTooltips) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies the running value by 31 and then adds the next field's hash. The
        // result is h(type)*31^3 + h(tooltip)*31^2 + h(description)*31 + h(flag), wrapping on Int
        // overflow.
        __r = __r*31 + type.hashCode()
        // A null string adds 0, so two models that differ only by null versus a string whose hash
        // is 0 share a hash but still fail equals.
        __r = __r*31 + if (tooltip != null) tooltip.hashCode() else 0
        __r = __r*31 + if (description != null) description.hashCode() else 0
        __r = __r*31 + useAsyncTooltips.hashCode()
        return __r
    }
}
