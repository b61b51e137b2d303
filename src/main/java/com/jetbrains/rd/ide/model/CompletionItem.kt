/*
 * Carries one completion entry across a protocol connection as an immutable value with a binary
 * codec, equality, hashing and a readable dump. The companion object writes and reads the thirteen
 * properties in one fixed order, so a value written by write comes back from read field for field.
 * Nullable properties go through writeNullable/readNullable wrappers, the type name is interned
 * under the "Protocol" key, and the icon is serialized polymorphically through the context's
 * serializer registry. equals and hashCode cover the same thirteen properties, and print lays them
 * out one per line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Priority, itemType, prefix and speculativeInsert have defaults for callers that build items
 * directly, but read always passes every argument explicitly, so the defaults never apply to
 * received values.
 */
data class CompletionItem (
    val shortText: String,
    val displayName: CompletionPresentationModel?,
    val typeName: String?,
    val icon: IconModel?,
    val id: Int,
    val priority: Long = 0L,
    val itemType: CompletionItemType = CompletionItemType.Default,
    val scoringHints: List<ScoringHint>,
    val prefix: String? = null,
    val statsScore: Int,
    val asyncBehaviorAllowed: Boolean,
    val worthShowingInAutoPopup: Boolean,
    val speculativeInsert: String? = null
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionItem> {
        /**
         * Exposes the runtime class this marshaller handles, alongside the read and write pair.
         */
        override val _type: KClass<CompletionItem> = CompletionItem::class
        
        /**
         * Each read call consumes exactly the fields write emits, in the same order. Reordering or
         * inserting a step on only one side misaligns every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionItem {
            val shortText = buffer.readString()
            val displayName = buffer.readNullable { CompletionPresentationModel.read(ctx, buffer) }
            // The string is read through the context's interning table keyed "Protocol", matching
            // the writeInterned call in write.
            val typeName = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() } }
            // The concrete icon subtype is decided by the polymorphic reader, and the result is
            // cast back to IconModel.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val id = buffer.readInt()
            val priority = buffer.readLong()
            val itemType = buffer.readEnum<CompletionItemType>()
            // The list is read as a sequence of ScoringHint enum values, mirroring writeList in
            // write.
            val scoringHints = buffer.readList { buffer.readEnum<ScoringHint>() }
            val prefix = buffer.readNullable { buffer.readString() }
            val statsScore = buffer.readInt()
            val asyncBehaviorAllowed = buffer.readBool()
            val worthShowingInAutoPopup = buffer.readBool()
            val speculativeInsert = buffer.readNullable { buffer.readString() }
            // Arguments are passed by position, so their order must follow the constructor's
            // parameter list.
            return CompletionItem(shortText, displayName, typeName, icon, id, priority, itemType, scoringHints, prefix, statsScore, asyncBehaviorAllowed, worthShowingInAutoPopup, speculativeInsert)
        }
        
        /**
         * Writes the fields in the order read expects, with each nullable field wrapped so the
         * reader can tell when it is absent.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionItem)  {
            buffer.writeString(value.shortText)
            buffer.writeNullable(value.displayName) { displayName -> CompletionPresentationModel.write(ctx, buffer, displayName) }
            // The type name goes through the "Protocol" interning table, and the raw string is
            // written only through the callback.
            buffer.writeNullable(value.typeName) { typeName ->
                ctx.writeInterned(buffer, typeName, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            }
            // A polymorphic write is used so the reader can rebuild the icon's concrete subtype.
            buffer.writeNullable(value.icon) { icon -> ctx.serializers.writePolymorphic(ctx, buffer, icon) }
            buffer.writeInt(value.id)
            buffer.writeLong(value.priority)
            buffer.writeEnum(value.itemType)
            // Each hint is written as an enum, and an empty list is still written as a list with
            // no elements.
            buffer.writeList(value.scoringHints) { scoringHint -> buffer.writeEnum(scoringHint) }
            buffer.writeNullable(value.prefix) { prefix -> buffer.writeString(prefix) }
            buffer.writeInt(value.statsScore)
            buffer.writeBool(value.asyncBehaviorAllowed)
            buffer.writeBool(value.worthShowingInAutoPopup)
            buffer.writeNullable(value.speculativeInsert) { speculativeInsert -> buffer.writeString(speculativeInsert) }
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison makes an instance of any subclass unequal to this one, even when
        // every property matches.
        if (other == null || other::class != this::class) return false
        
        // A smart cast, safe because the class check above passed.
        other as CompletionItem
        
        if (shortText != other.shortText) return false
        if (displayName != other.displayName) return false
        if (typeName != other.typeName) return false
        if (icon != other.icon) return false
        if (id != other.id) return false
        if (priority != other.priority) return false
        if (itemType != other.itemType) return false
        if (scoringHints != other.scoringHints) return false
        if (prefix != other.prefix) return false
        if (statsScore != other.statsScore) return false
        if (asyncBehaviorAllowed != other.asyncBehaviorAllowed) return false
        if (worthShowingInAutoPopup != other.worthShowingInAutoPopup) return false
        if (speculativeInsert != other.speculativeInsert) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds every property into a running value by multiplying by 31 and adding, with Int
        // arithmetic wrapping on overflow. For example, a shortText hash of 2 followed by a null
        // displayName gives 2*31+0 = 62 after two steps.
        var __r = 0
        __r = __r*31 + shortText.hashCode()
        // A null property adds 0, so it still shifts the earlier terms by 31.
        __r = __r*31 + if (displayName != null) displayName.hashCode() else 0
        __r = __r*31 + if (typeName != null) typeName.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + priority.hashCode()
        __r = __r*31 + itemType.hashCode()
        __r = __r*31 + scoringHints.hashCode()
        __r = __r*31 + if (prefix != null) prefix.hashCode() else 0
        __r = __r*31 + statsScore.hashCode()
        __r = __r*31 + asyncBehaviorAllowed.hashCode()
        __r = __r*31 + worthShowingInAutoPopup.hashCode()
        __r = __r*31 + if (speculativeInsert != null) speculativeInsert.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionItem (")
        // Fields inside the block are printed one per line at the printer's increased indentation.
        printer.indent {
            print("shortText = "); shortText.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("typeName = "); typeName.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("id = "); id.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("itemType = "); itemType.print(printer); println()
            print("scoringHints = "); scoringHints.print(printer); println()
            print("prefix = "); prefix.print(printer); println()
            print("statsScore = "); statsScore.print(printer); println()
            print("asyncBehaviorAllowed = "); asyncBehaviorAllowed.print(printer); println()
            print("worthShowingInAutoPopup = "); worthShowingInAutoPopup.print(printer); println()
            print("speculativeInsert = "); speculativeInsert.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, so the caller decides what follows
        // it.
        printer.print(")")
    }
}
