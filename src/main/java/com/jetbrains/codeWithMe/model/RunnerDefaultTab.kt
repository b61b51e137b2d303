/*
 * Describes a default tab by its position, an optional label and an optional icon, and sends it
 * over the rd protocol as a plain value with no RdId or binding. The marshaller writes the index,
 * then the label and the icon, each behind a presence flag, and read expects that same order.
 * Equality and hashing both use all three fields, so two tabs that are equal always hash the same.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RunnerDefaultTab (
        val index: Int,
        val label: String?,
        val icon: IconModel?
        ) : IPrintable {
    //companion
    
    companion object : IMarshaller<RunnerDefaultTab> {
        override val _type: KClass<RunnerDefaultTab> = RunnerDefaultTab::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunnerDefaultTab  {
            val index = buffer.readInt()
            // The presence flag that writeNullable wrote decides between reading a string and
            // returning null.
            val label = if (buffer.readBoolean()) buffer.readString() else null
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel else null
            return RunnerDefaultTab(index, label, icon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunnerDefaultTab)  {
            buffer.writeInt(value.index)
            buffer.writeNullable(value.label) { buffer.writeString(it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RunnerDefaultTab
        
        if (index != other.index) return false
        if (label != other.label) return false
        if (icon != other.icon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + index.hashCode()
        // A null field adds 0. For example, with index 2 and both fields null the hash runs 0 → 2
        // → 62 → 1922, which agrees with equals treating two nulls as equal.
        __r = __r*31 + if (label != null) label.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunnerDefaultTab (")
        printer.indent {
            // Each field goes on its own indented line between the opening and closing markers.
            print("index = "); index.print(printer); println()
            print("label = "); label.print(printer); println()
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }
}
