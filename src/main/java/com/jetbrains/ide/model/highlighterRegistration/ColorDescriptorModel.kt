/*
 * Describes a colour entry by its display name, colour key and kind, and serialises it for the rd
 * protocol. The write and read methods must handle the fields in the same order: string, colour
 * key, then the enum ordinal as an Int. The colour key goes through the context's "Protocol"
 * intern root when one exists. In that case an intern id is always written first, and the full
 * polymorphic value follows only when that id is invalid. Without the root, no intern id appears
 * at all, so both peers must agree on whether the root is present.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ColorDescriptorModel (
    val presentableName: String,
    val colorKey: ColorKeyModel,
    val kind: Kind
) : IPrintable {
    companion object : IMarshaller<ColorDescriptorModel> {
        override val _type: KClass<ColorDescriptorModel> = ColorDescriptorModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ColorDescriptorModel {
            val presentableName = buffer.readString()
            // color key is interned in the "Protocol" root when one is present
            val colorKey = let {
                val intern = ctx.internRoots["Protocol"]
                if (intern!= null)   {
                    // An invalid id means the writer could not intern the key and wrote the full
                    // value right after it, so the read falls back to readPolymorphic.
                    val internRead = buffer.readInternId()
                    if (internRead.isValid)   {
                        intern.unIntern<ColorKeyModel>(internRead)
                    } else {
                        ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel) as ColorKeyModel
                    }
                } else {
                    ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel) as ColorKeyModel
                }
            }
            // Kind travels as its ordinal, so reordering or inserting Kind constants changes what
            // existing values decode to.
            val kind = buffer.readEnum<Kind>()
            return ColorDescriptorModel(presentableName, colorKey, kind)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorDescriptorModel)  {
            buffer.writeString(value.presentableName)
            let {
                val intern = ctx.internRoots["Protocol"]
                if (intern!= null)   {
                    // When interning succeeds, only the id is sent, and the reader resolves it
                    // through unIntern on its own Protocol root.
                    val internRead = intern.intern(value.colorKey)
                    buffer.writeInternId(internRead)
                    if (!(internRead.isValid))   {
                        ctx.serializers.writePolymorphic(ctx, buffer, value.colorKey)
                    }
                } else {
                    // This branch writes no intern id, which matches the reader's branch at 135.
                    ctx.serializers.writePolymorphic(ctx, buffer, value.colorKey)
                }
            }
            buffer.writeInt(value.kind.ordinal)
        }
    }
    
    /**
     * The output lists every field inside an indented block between the opening and closing
     * parentheses.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("ColorDescriptorModel (")
        printer.indent {
            print("presentableName = "); presentableName.print(printer); println()
            print("colorKey = "); colorKey.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
}
