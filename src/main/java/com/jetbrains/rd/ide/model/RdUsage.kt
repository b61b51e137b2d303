/*
 * RdUsage is a usage record that adds a rich-text displayName to the fields it passes up to
 * RdUsageBase. Its companion object is the marshaller: write puts every field on an AbstractBuffer
 * in a fixed order, and read takes them back in that same order and rebuilds the object, so the
 * two methods must always change together. The text field goes through an intern scope rather than
 * being written plainly. equals and hashCode cover all twelve fields, and print renders them
 * through a PrettyPrinter.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.readInterned

/**
 * Only displayName is stored in this class; the other eleven constructor arguments go straight to
 * RdUsageBase, which holds them.
 */
class RdUsage(val displayName: RichTextModel, index: Int, text: String, isAccessedForReading: Boolean,
    isAccessedForWriting: Boolean, startOffset: Int, endOffset: Int, fileId: RdDocumentId?, icon: IconModel?,
    groups: List<RdUsageGroup>, referenceType: RdUsageReferenceType?,
    isGenerated: Boolean) : RdUsageBase(index, text, isAccessedForReading, isAccessedForWriting, startOffset,
        endOffset, fileId, icon, groups, referenceType, isGenerated) {
    /**
     * As the companion object, the marshaller can be called as RdUsage.read and RdUsage.write, and
     * _type ties it to the RdUsage class.
     */
    companion object : IMarshaller<RdUsage> {
        override val _type: KClass<RdUsage> = RdUsage::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsage {
            // Fields are read in exactly the order write emits them; reordering either method
            // without the other breaks decoding of everything after the mismatch.
            val index = buffer.readInt()
            // The scope name must match the one in write so both sides look values up in the same
            // intern scope; the lambda reads the plain string form.
            val text = ctx.readInterned(buffer, "UsagesInternScope") { _, _ -> buffer.readString() }
            val isAccessedForReading = buffer.readBool()
            val isAccessedForWriting = buffer.readBool()
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // readNullable first reads a presence flag and runs the lambda only when a value
            // follows; readPolymorphic lets any registered RdDocumentId subtype be decoded.
            val fileId = buffer.readNullable { ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer,
                    RdDocumentId) }
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            // readList reads the element count, then calls RdUsageGroup.read once per element.
            val groups = buffer.readList {RdUsageGroup.read(ctx, buffer)}
            val referenceType = buffer.readNullable { ctx.serializers.readPolymorphic<RdUsageReferenceType>(ctx,
                    buffer, RdUsageReferenceType) }
            val isGenerated = buffer.readBool()
            // displayName is first in the constructor but last on the wire, matching its position
            // at the end of write.
            val displayName = RichTextModel.read(ctx, buffer)
            return RdUsage(displayName, index, text, isAccessedForReading, isAccessedForWriting, startOffset,
                endOffset, fileId, icon, groups, referenceType, isGenerated)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsage)  {
            buffer.writeInt(value.index)
            // Interning under "UsagesInternScope" mirrors the read side; the lambda writes the
            // string form it is given.
            ctx.writeInterned(buffer, value.text, "UsagesInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeBool(value.isAccessedForReading)
            buffer.writeBool(value.isAccessedForWriting)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            // A null fileId writes only the absent flag, so read returns null without calling
            // readPolymorphic.
            buffer.writeNullable(value.fileId) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.icon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeList(value.groups) { v -> RdUsageGroup.write(ctx, buffer, v) }
            buffer.writeNullable(value.referenceType) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeBool(value.isGenerated)
            // Written last; read depends on this being the final field.
            RichTextModel.write(ctx, buffer, value.displayName)
        }
        
        
    }
    //equals trait
    
    override fun equals(other: Any?): Boolean  {
        if(this === other) return true
        // Comparing exact classes, not an is-check, means an instance of a subclass never equals a
        // plain RdUsage.
        if(other == null || other::class != this::class) return false
        
        other as RdUsage
        
        if (displayName != other.displayName) return false
        if (index != other.index) return false
        if (text != other.text) return false
        if (isAccessedForReading != other.isAccessedForReading) return false
        if (isAccessedForWriting != other.isAccessedForWriting) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (fileId != other.fileId) return false
        if (icon != other.icon) return false
        if (groups != other.groups) return false
        if (referenceType != other.referenceType) return false
        if (isGenerated != other.isGenerated) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each step multiplies by 31 and adds the next field's hash, so field order matters; for
        // example, 2 followed by a field hash of 5 gives 2*31+5 = 67.
        var __r = 0
        __r = __r*31 + displayName.hashCode()
        __r = __r*31 + index.hashCode()
        __r = __r*31 + text.hashCode()
        __r = __r*31 + isAccessedForReading.hashCode()
        __r = __r*31 + isAccessedForWriting.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        // A null fileId adds 0, which keeps hashCode consistent with equals treating two nulls as
        // equal.
        __r = __r*31 + if (fileId != null) fileId.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + groups.hashCode()
        __r = __r*31 + if (referenceType != null) referenceType.hashCode() else 0
        __r = __r*31 + isGenerated.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Output is "RdUsage (", then one indented "name = value" line per field, then ")".
        printer.println("RdUsage (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("index = "); index.print(printer); println()
            print("text = "); text.print(printer); println()
            print("isAccessedForReading = "); isAccessedForReading.print(printer); println()
            print("isAccessedForWriting = "); isAccessedForWriting.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("fileId = "); fileId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("groups = "); groups.print(printer); println()
            print("referenceType = "); referenceType.print(printer); println()
            print("isGenerated = "); isGenerated.print(printer); println()
        }
        printer.print(")")
    }
}
