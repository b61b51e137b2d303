/*
 * Holds one color setting of a color scheme: a color key, a flag saying whether the value is
 * inherited, and an optional color. The companion marshaller writes these three fields in a fixed
 * order and reads them back in the same order, so read and write must change together. When the
 * context has a "Protocol" intern root, the key may travel as an intern id instead of its full
 * polymorphic value. equals, hashCode and print each use all three fields.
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
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ColorsSchemeColorEntry (
    val colorKey: ColorKeyModel,
    val isInherited: Boolean,
    val color: AbstractColor?
 ) : IPrintable {
    //companion
    
    companion object : IMarshaller<ColorsSchemeColorEntry> {
        override val _type: KClass<ColorsSchemeColorEntry> = ColorsSchemeColorEntry::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorsSchemeColorEntry {
            // The color key is interned through the "Protocol" root when one is registered
            val colorKey = run{val internRoot = ctx.internRoots["Protocol"] as? IInternRoot<Any>
            if (internRoot != null) {
                // When an intern root exists, the writer always emits an id first, so it is read
                // without condition here. A valid id resolves to a key that was already interned.
                // An invalid id means the full key body follows in the buffer.
                val id = buffer.readInternId()
                if (id.isValid) {
                    (internRoot.unIntern(id) as ColorKeyModel)
                }
                else (ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel.Companion as IAbstractDeclaration<ColorKeyModel>))
            }
            else (ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel.Companion as IAbstractDeclaration<ColorKeyModel>))}
            // Position matters: the flag sits between the key and the color, exactly where write
            // puts it.
            val isInherited = buffer.readBool()
            // A false presence flag means the color was null, and no further bytes belong to it.
            val color = run{buffer.readBoolean().let{
                        if (!it) null
                        else ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor.Companion as IAbstractDeclaration<AbstractColor>)}}
            return ColorsSchemeColorEntry(colorKey, isInherited, color)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorsSchemeColorEntry)  {
            val colorKey = value.colorKey
                    run{val internRoot = ctx.internRoots["Protocol"] as? IInternRoot<Any>
            if (internRoot != null){
            // If interning yields an invalid id, the key body is written right after that id,
            // which is what read expects when it sees an invalid id.
            val id = internRoot.intern(colorKey)
            buffer.writeInternId(id)
            if (!id.isValid) ctx.serializers.writePolymorphic(ctx, buffer,colorKey as ColorKeyModel)
            }
            else (ctx.serializers.writePolymorphic(ctx, buffer,colorKey as ColorKeyModel))}
                    buffer.writeBool(value.isInherited)
                    // writeNullable emits the presence flag that read checks with readBoolean
                    // before the polymorphic color body.
                    buffer.writeNullable(value.color) { color ->
                        ctx.serializers.writePolymorphic(ctx, buffer, color)}
        
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means an instance of a different
        // subclass never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as ColorsSchemeColorEntry
        
        if (colorKey != other.colorKey) return false
        if (isInherited != other.isInherited) return false
        if (color != other.color) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + colorKey.hashCode()
        __r = __r*31 + isInherited.hashCode()
        // Example: a key hash of 5, isInherited true (hash 1231) and a null color give
        // ((0*31+5)*31+1231)*31+0 = 42966.
        __r = __r*31 + if (color != null) color.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorsSchemeColorEntry (")
        printer.indent {
            print("colorKey = "); colorKey.print(printer); println()
            print("isInherited = "); isInherited.print(printer); println()
            print("color = "); color.print(printer); println()
        }
        printer.print(")")
    }
}
