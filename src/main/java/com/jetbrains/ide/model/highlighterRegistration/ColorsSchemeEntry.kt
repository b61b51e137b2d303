/*
 * Holds one text-attributes setting of a color scheme: an attributes key, a flag saying whether
 * the value is inherited, and optional text attributes. The companion marshaller serializes key,
 * flag and attributes in that order, and read consumes them in the same order. The key may be
 * replaced by an intern id through the "Protocol" intern root when the context has one. The
 * attributes go through IdeaTextAttributes' own read and write rather than polymorphic dispatch.
 * equals, hashCode and print each use all three fields.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ColorsSchemeEntry (
    val textAttributesKey: TextAttributesKeyModel,
    val isInherited: Boolean,
    val attributes: IdeaTextAttributes?
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorsSchemeEntry> {
        override val _type: KClass<ColorsSchemeEntry> = ColorsSchemeEntry::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorsSchemeEntry {
            // The attributes key is interned through the "Protocol" root when one is registered
            val textAttributesKey = run{val internRoot = ctx.internRoots["Protocol"] as? IInternRoot<Any>
            if (internRoot != null) {
                // The id is always present when an intern root exists. A valid id is looked up
                // among keys interned earlier, while an invalid one signals that the full key body
                // comes next.
                val id = buffer.readInternId()
                if (id.isValid) {
                    (internRoot.unIntern(id) as TextAttributesKeyModel)
                }
                else (ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel.Companion as IAbstractDeclaration<TextAttributesKeyModel>))
            }
            else (ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel.Companion as IAbstractDeclaration<TextAttributesKeyModel>))}
            // This must stay between the key and the attributes to match the order write uses.
            val isInherited = buffer.readBool()
            // A false presence flag stands for null attributes, and nothing more is read for them.
            val attributes = run{buffer.readBoolean().let{
                        if (!it) null
                        else (IdeaTextAttributes.read(ctx, buffer))}}
            return ColorsSchemeEntry(textAttributesKey, isInherited, attributes)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorsSchemeEntry)  {
            val textAttributesKey = value.textAttributesKey
                    run{val internRoot = ctx.internRoots["Protocol"] as? IInternRoot<Any>
            if (internRoot != null){
            // An invalid id from intern makes the key body follow the id, which read recognizes by
            // the same invalid id.
            val id = internRoot.intern(textAttributesKey)
            buffer.writeInternId(id)
            if (!id.isValid) ctx.serializers.writePolymorphic(ctx, buffer,textAttributesKey as TextAttributesKeyModel)
            }
            else (ctx.serializers.writePolymorphic(ctx, buffer,textAttributesKey as TextAttributesKeyModel))}
                    buffer.writeBool(value.isInherited)
                    // writeNullable puts down the presence flag that read tests before
                    // IdeaTextAttributes.read.
                    buffer.writeNullable(value.attributes) { attributes ->
                        IdeaTextAttributes.write(ctx, buffer, attributes)}
        
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps an instance of any other subclass from being equal.
        if (other == null || other::class != this::class) return false
        
        other as ColorsSchemeEntry
        
        if (textAttributesKey != other.textAttributesKey) return false
        if (isInherited != other.isInherited) return false
        if (attributes != other.attributes) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + textAttributesKey.hashCode()
        __r = __r*31 + isInherited.hashCode()
        // Example: a key hash of 7, isInherited false (hash 1237) and null attributes give
        // ((0*31+7)*31+1237)*31+0 = 45074.
        __r = __r*31 + if (attributes != null) attributes.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorsSchemeEntry (")
        printer.indent {
            print("textAttributesKey = "); textAttributesKey.print(printer); println()
            print("isInherited = "); isInherited.print(printer); println()
            print("attributes = "); attributes.print(printer); println()
        }
        printer.print(")")
    }
}
