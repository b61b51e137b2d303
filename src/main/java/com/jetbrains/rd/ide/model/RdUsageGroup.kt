/*
 * Carries one usage group (a grouping rule id, display text, optional icon, priority and
 * root-override flag) as an immutable value for the rd protocol. The companion marshaller writes
 * the fields to a buffer and reads them back in the same fixed order, so its two methods must
 * change together. Equality and hashing cover all five fields, and print renders them for debug
 * output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.*
import com.jetbrains.rd.framework.impl.*
import com.jetbrains.rd.util.string.*
import kotlin.reflect.KClass

data class RdUsageGroup (
    val groupingRuleId: String,
    val text: String,
    val icon: IconModel?,
    val priority: Int = 0,
    val overridesRoot: Boolean = false
) : IPrintable {
    companion object : IMarshaller<RdUsageGroup> {
        override val _type: KClass<RdUsageGroup> = RdUsageGroup::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageGroup  {
            // Fields are read in exactly the write order: two interned strings, a nullable
            // polymorphic icon, an int, then a bool. Any mismatch shifts every later field.
            val groupingRuleId  = ctx.readInterned(buffer, "UsagesInternScope") { _, _ -> buffer.readString() }
            val text  = ctx.readInterned(buffer, "UsagesInternScope") { _, _ -> buffer.readString() }
            val icon  = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val priority  = buffer.readInt()
            val overridesRoot  = buffer.readBool()
            return RdUsageGroup(groupingRuleId, text, icon, priority, overridesRoot)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageGroup)  {
            // Both strings go through the same intern scope name that read uses, so a value
            // already sent in that scope can be referenced instead of written again. The scope
            // name must stay identical on both sides.
            ctx.writeInterned(buffer, value.groupingRuleId, "UsagesInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            ctx.writeInterned(buffer, value.text, "UsagesInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            // A null icon writes only the null marker. Otherwise writePolymorphic records the
            // concrete type so that readPolymorphic can rebuild the matching IconModel subclass.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.priority)
            buffer.writeBool(value.overridesRoot)
        }
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses exact class comparison rather than an is-check, so an instance of any other class
        // never counts as equal.
        if (other == null || other::class != this::class) return false
        
        other as RdUsageGroup
        
        if (groupingRuleId != other.groupingRuleId) return false
        if (text != other.text) return false
        if (icon != other.icon) return false
        if (priority != other.priority) return false
        if (overridesRoot != other.overridesRoot) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + groupingRuleId.hashCode()
        __r = __r*31 + text.hashCode()
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + priority.hashCode()
        __r = __r*31 + overridesRoot.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageGroup (")
        printer.indent {
            print("groupingRuleId = "); groupingRuleId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("overridesRoot = "); overridesRoot.print(printer); println()
        }
        printer.print(")")
    }
    
}
