/*
 * Holds one element with an integer id, display texts, an optional icon, an optional document
 * reference and three integer offsets, and converts it to and from the rd buffer format. The
 * companion object is the marshaller: read and write walk the nine fields in one fixed order, wrap
 * each nullable field in readNullable/writeNullable, and hand icon and document values to the
 * context's polymorphic serializers. equals, hashCode and print all cover every field, so two
 * values decoded from the same bytes compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImplementationViewElementModel (
    val id: Int,
    val name: String?,
    val presentableText: String,
    val locationText: String?,
    val locationIcon: IconModel?,
    val containingFile: RdDocumentId?,
    val startOffset: Int,
    val endOffset: Int,
    val navigationOffset: Int
) : IPrintable {
    
    companion object : IMarshaller<ImplementationViewElementModel> {
        override val _type: KClass<ImplementationViewElementModel> = ImplementationViewElementModel::class
        
        /**
         * Fields must be read in exactly the order write emits them; swapping any two lines would
         * misalign every later field in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImplementationViewElementModel  {
            val id = buffer.readInt()
            val name = buffer.readNullable { buffer.readString() }
            val presentableText = buffer.readString()
            val locationText = buffer.readNullable { buffer.readString() }
            // The concrete IconModel subtype is not fixed here; the context's serializers choose
            // it from what the writer recorded, with IconModel passed as the expected type.
            val locationIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val containingFile = buffer.readNullable { ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId) }
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            val navigationOffset = buffer.readInt()
            return ImplementationViewElementModel(id, name, presentableText, locationText, locationIcon, containingFile, startOffset, endOffset, navigationOffset)
        }
        
        /**
         * Mirror of read: id first, the three offsets last. A new field must be added at the same
         * position in both methods.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImplementationViewElementModel)  {
            buffer.writeInt(value.id)
            buffer.writeNullable(value.name) { buffer.writeString(it) }
            buffer.writeString(value.presentableText)
            buffer.writeNullable(value.locationText) { buffer.writeString(it) }
            // Each polymorphic value is written through the same ctx.serializers that read uses,
            // so sender and receiver must share that serializer registry.
            buffer.writeNullable(value.locationIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.containingFile) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            buffer.writeInt(value.navigationOffset)
        }
        
        
    }
    /**
     * The check compares exact runtime classes, so an instance of a subclass never equals an
     * instance of this class, even when every field matches.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImplementationViewElementModel
        
        if (id != other.id) return false
        if (name != other.name) return false
        if (presentableText != other.presentableText) return false
        if (locationText != other.locationText) return false
        if (locationIcon != other.locationIcon) return false
        if (containingFile != other.containingFile) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (navigationOffset != other.navigationOffset) return false
        
        return true
    }
    /**
     * Folds the fields in declaration order as r = r*31 + h, with 0 for a null field. Fields that
     * are equal always hash the same, which keeps it consistent with equals.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + if (name != null) name.hashCode() else 0
        __r = __r*31 + presentableText.hashCode()
        __r = __r*31 + if (locationText != null) locationText.hashCode() else 0
        __r = __r*31 + if (locationIcon != null) locationIcon.hashCode() else 0
        __r = __r*31 + if (containingFile != null) containingFile.hashCode() else 0
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + navigationOffset.hashCode()
        return __r
    }
    /**
     * Writes the class name, then one indented "field = value" line per field, then a closing
     * parenthesis. Null fields go through the same print extension as non-null ones.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImplementationViewElementModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("name = "); name.print(printer); println()
            print("presentableText = "); presentableText.print(printer); println()
            print("locationText = "); locationText.print(printer); println()
            print("locationIcon = "); locationIcon.print(printer); println()
            print("containingFile = "); containingFile.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("navigationOffset = "); navigationOffset.print(printer); println()
        }
        printer.print(")")
    }
    
}
