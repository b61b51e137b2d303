/*
 * Pairs a keymap name with the list of shortcuts it defines, and marshals both to and from a
 * protocol buffer. The name goes through the context's interning under the "Protocol" root. Each
 * shortcut is written with its concrete type, so read can rebuild the right ShortcutModel subtype.
 * Equality and hashing cover both fields, and the list is compared element by element in order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The equals and hashCode below replace the data-class ones, and both still depend on the name and
 * the whole list.
 */
data class KeymapShortcutsModel (
    val keymapName: String,
    val shortcuts: List<ShortcutModel>
) : IPrintable
{
    
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as KeymapShortcutsModel
        
        if (keymapName != other.keymapName) return false
        // List equality depends on order, so the same shortcuts in another order make two models
        // unequal.
        if (shortcuts != other.shortcuts) return false
        
        return true
    }
    
    override fun hashCode(): Int{
        var __r = 0
        __r = __r*31 + keymapName.hashCode()
        __r = __r*31 + shortcuts.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("KeymapShortcutsModel (")
        printer.indent {
            print("keymapName = "); keymapName.print(printer); println()
            print("shortcuts = "); shortcuts.print(printer); println()
        }
        printer.print(")")
    }
    
    companion object : IMarshaller<KeymapShortcutsModel> {
        override val _type: KClass<KeymapShortcutsModel> = KeymapShortcutsModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): KeymapShortcutsModel  {
            // Uses the "Protocol" intern root when present, otherwise reads the plain string
            val keymapName = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            
            // Each element is read polymorphically against the ShortcutModel base, so subtypes
            // such as KeyboardShortcutModel come back as their own class. An empty list yields an
            // empty shortcuts list.
            val shortcuts = buffer.readList { ctx.serializers.readPolymorphic<ShortcutModel>(ctx, buffer, ShortcutModel) }
            return KeymapShortcutsModel(keymapName, shortcuts)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: KeymapShortcutsModel)  {
            ctx.writeInterned(buffer, value.keymapName, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            
            // Keeps the order that read expects: the interned name first, then the polymorphic
            // list.
            buffer.writeList(value.shortcuts) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
        }
        
        
    }
}
