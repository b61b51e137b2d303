/*
 * Defines an immutable popup menu item that can nest other items through subItems, and a companion
 * marshaller that converts it to and from a binary buffer. write emits the fields in a fixed order
 * and read consumes them in that same order, so both must change together. Each nullable field is
 * preceded by a presence flag. equals, hashCode and the pretty printer each cover all thirteen
 * fields.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * kind defaults to Other when a caller omits it, but read always passes the decoded value
 * explicitly.
 */
data class RdPopupMenuModelItem (
    val itemId: Int,
    val icon: IconModel?,
    val optionalIcon: IconModel?,
    val text: RichTextModel,
    val optionalText: RichTextModel?,
    val actionId: String?,
    val tooltip: String?,
    val isSeparator: Boolean,
    val isEnabled: Boolean,
    val canExpand: Boolean,
    val isGroupHeader: Boolean,
    val subItems: List<RdPopupMenuModelItem>?,
    val kind: RdPopupMenuItemKind = RdPopupMenuItemKind.Other
) : IPrintable {
    
    /**
     * The companion object is the marshaller, so RdPopupMenuModelItem.read and .write can be
     * called directly, including recursively for nested items.
     */
    companion object : IMarshaller<RdPopupMenuModelItem> {
        override val _type: KClass<RdPopupMenuModelItem> = RdPopupMenuModelItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModelItem  {
            val itemId = buffer.readInt()
            // A presence boolean comes first; false yields null without touching the buffer
            // further, matching the flag that writeNullable emits on the write side.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val optionalIcon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            // text is non-nullable, so it has no presence flag; adding a flag here without adding
            // one in write would shift every later field.
            val text = RichTextModel.read(ctx, buffer)
            val optionalText = if (buffer.readBoolean()) RichTextModel.read(ctx, buffer) else null
            val actionId = if (buffer.readBoolean()) buffer.readString() else null
            val tooltip = if (buffer.readBoolean()) buffer.readString() else null
            val isSeparator = buffer.readBool()
            val isEnabled = buffer.readBool()
            val canExpand = buffer.readBool()
            val isGroupHeader = buffer.readBool()
            // A false flag gives null, while a true flag with a zero-length list gives an empty
            // list, so null and empty survive a round trip as distinct values. Each element is
            // decoded by this same read, which makes the tree depth follow the data.
            val subItems = if (buffer.readBoolean()) buffer.readList { RdPopupMenuModelItem.read(ctx, buffer) } else null
            // ordinal is range-checked against the enum values
            val kind = buffer.readEnum<RdPopupMenuItemKind>()
            // Arguments are positional and must follow the constructor's parameter order; swapping
            // two same-typed values, such as the four Booleans, would still compile but would
            // mislabel them.
            return RdPopupMenuModelItem(itemId, icon, optionalIcon, text, optionalText, actionId, tooltip, isSeparator, isEnabled, canExpand, isGroupHeader, subItems, kind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModelItem)  {
            buffer.writeInt(value.itemId)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.optionalIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RichTextModel.write(ctx, buffer, value.text)
            buffer.writeNullable(value.optionalText) { RichTextModel.write(ctx, buffer, it) }
            buffer.writeNullable(value.actionId) { buffer.writeString(it) }
            buffer.writeNullable(value.tooltip) { buffer.writeString(it) }
            buffer.writeBool(value.isSeparator)
            buffer.writeBool(value.isEnabled)
            buffer.writeBool(value.canExpand)
            buffer.writeBool(value.isGroupHeader)
            // Nested items reuse write, mirroring the recursive readList in read.
            buffer.writeNullable(value.subItems) { buffer.writeList(it) { v -> RdPopupMenuModelItem.write(ctx, buffer, v) } }
            // kind is stored as its ordinal, so reordering the enum constants changes what
            // previously written data decodes to.
            buffer.writeInt(value.kind.ordinal)
        }
        
        
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An exact class match is required, so an instance of another class is never equal to this
        // one, even if every field matches.
        if (other == null || other::class != this::class) return false
        
        other as RdPopupMenuModelItem
        
        if (itemId != other.itemId) return false
        if (icon != other.icon) return false
        if (optionalIcon != other.optionalIcon) return false
        if (text != other.text) return false
        if (optionalText != other.optionalText) return false
        if (actionId != other.actionId) return false
        if (tooltip != other.tooltip) return false
        if (isSeparator != other.isSeparator) return false
        if (isEnabled != other.isEnabled) return false
        if (canExpand != other.canExpand) return false
        if (isGroupHeader != other.isGroupHeader) return false
        // List equality compares the elements in order, which recurses through this equals for
        // each nested item.
        if (subItems != other.subItems) return false
        if (kind != other.kind) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash is a base-31 fold in declaration order. For example, itemId 3 gives 3, and a
        // null icon then gives 3*31+0 = 93. Null fields contribute 0.
        var __r = 0
        __r = __r*31 + itemId.hashCode()
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + if (optionalIcon != null) optionalIcon.hashCode() else 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + if (optionalText != null) optionalText.hashCode() else 0
        __r = __r*31 + if (actionId != null) actionId.hashCode() else 0
        __r = __r*31 + if (tooltip != null) tooltip.hashCode() else 0
        __r = __r*31 + isSeparator.hashCode()
        __r = __r*31 + isEnabled.hashCode()
        __r = __r*31 + canExpand.hashCode()
        __r = __r*31 + isGroupHeader.hashCode()
        // Nested items hash recursively through List.hashCode, which stays consistent with the
        // list comparison in equals.
        __r = __r*31 + if (subItems != null) subItems.hashCode() else 0
        __r = __r*31 + kind.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output is a header line, then one indented "name = value" line per field, then a
        // closing parenthesis.
        printer.println("RdPopupMenuModelItem (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("optionalIcon = "); optionalIcon.print(printer); println()
            print("text = "); text.print(printer); println()
            print("optionalText = "); optionalText.print(printer); println()
            print("actionId = "); actionId.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("isSeparator = "); isSeparator.print(printer); println()
            print("isEnabled = "); isEnabled.print(printer); println()
            print("canExpand = "); canExpand.print(printer); println()
            print("isGroupHeader = "); isGroupHeader.print(printer); println()
            // Nested items print through the same extension, so a deep tree produces a
            // correspondingly long output.
            print("subItems = "); subItems.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
}
