/*
 * RdMergeableUsage is a usage record (text, access flags, offsets, document, icon, groups,
 * reference type) plus a position, with a companion marshaller that moves it through an rd buffer.
 * `write` emits the inherited fields in a fixed order and the position last, and `read` consumes
 * them in exactly that order, so the two must change together. The text is interned through the
 * "UsagesInternScope" root when the serialization context has one; otherwise it goes inline.
 * `equals` and `hashCode` cover all twelve fields, and `toString` reuses `print` in single-line
 * mode.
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
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Only `position` is declared here; every other constructor argument is passed straight to
 * RdUsageBase, and the accessors used below come from there.
 */
class RdMergeableUsage(
    val position: RdUsagePosition,
    index: Int,
    text: String,
    isAccessedForReading: Boolean,
    isAccessedForWriting: Boolean,
    startOffset: Int,
    endOffset: Int,
    fileId: RdDocumentId?,
    icon: IconModel?,
    groups: List<RdUsageGroup>,
    referenceType: RdUsageReferenceType?,
    isGenerated: Boolean
) : RdUsageBase(
    index,
    text,
    isAccessedForReading,
    isAccessedForWriting,
    startOffset,
    endOffset,
    fileId,
    icon,
    groups,
    referenceType,
    isGenerated
) {
    /**
     * Reading and writing share this one object, so the field order in `read` and `write` is the
     * wire format; reordering one side alone misaligns every later field.
     */
    companion object : IMarshaller<RdMergeableUsage> {
        override val _type: KClass<RdMergeableUsage> = RdMergeableUsage::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMergeableUsage  {
            val index = buffer.readInt()
            // text goes through the "UsagesInternScope" intern root when one is registered
            val text = let {
                val rd_intern_root0 = ctx.internRoots["UsagesInternScope"]
                if (rd_intern_root0 != null) {
                    // An intern id precedes the text; a valid id is resolved through the root, and
                    // an invalid one means the writer could not intern the text and sent the
                    // literal string right after it.
                    val rd_intern_root_id0 = buffer.readInternId()
                    if (rd_intern_root_id0.isValid) {
                        rd_intern_root0.unIntern<String>(rd_intern_root_id0)
                    }
                    else {
                        buffer.readString()
                    }
                }
                else {
                    // With no intern root, only a raw string is expected, so both peers must agree
                    // on whether the root is registered, or the stream is read out of step.
                    buffer.readString()
                }
            }
            val isAccessedForReading = buffer.readBool()
            val isAccessedForWriting = buffer.readBool()
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // Nullable polymorphic fields read a presence marker first and decode the concrete
            // subtype only when it says a value follows, mirroring `writeNullable` in `write`.
            val fileId = buffer.readNullable { ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId) }
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val groups = buffer.readList { RdUsageGroup.read(ctx, buffer) }
            val referenceType = buffer.readNullable { ctx.serializers.readPolymorphic<RdUsageReferenceType>(ctx, buffer, RdUsageReferenceType) }
            val isGenerated = buffer.readBool()
            // Position comes last because `write` appends it after all the base fields.
            val position = RdUsagePosition.read(ctx, buffer)
            return RdMergeableUsage(
                position,
                index,
                text,
                isAccessedForReading,
                isAccessedForWriting,
                startOffset,
                endOffset,
                fileId,
                icon,
                groups,
                referenceType,
                isGenerated
            )
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMergeableUsage)  {
            buffer.writeInt(value.index)
            val rd_intern_root0 = ctx.internRoots["UsagesInternScope"]
            if (rd_intern_root0 != null) {
                // An invalid id here means the root did not intern the text; the id is still
                // written, so the reader knows a literal string follows.
                val rd_intern_root_id0 = rd_intern_root0.intern(value.text)
                buffer.writeInternId(rd_intern_root_id0)
                if (!rd_intern_root_id0.isValid) {
                    buffer.writeString(value.text)
                }
            }
            else {
                buffer.writeString(value.text)
            }
            buffer.writeBool(value.isAccessedForReading)
            buffer.writeBool(value.isAccessedForWriting)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            buffer.writeNullable(value.fileId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeList(value.groups) { RdUsageGroup.write(ctx, buffer, it) }
            buffer.writeNullable(value.referenceType) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.isGenerated)
            RdUsagePosition.write(ctx, buffer, value.position)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing `javaClass` rather than using `is` means an instance of any subclass never
        // equals an RdMergeableUsage, which keeps equality symmetric.
        if (other?.javaClass != javaClass) return false

        other as RdMergeableUsage

        if (position != other.position) return false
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

    override fun hashCode(): Int  {
        // The hash folds each field as r*31 + fieldHash, in the same order as `equals`, so equal
        // objects hash equally.
        var __r = 0
        __r = __r*31 + position.hashCode()
        __r = __r*31 + index.hashCode()
        __r = __r*31 + text.hashCode()
        __r = __r*31 + isAccessedForReading.hashCode()
        __r = __r*31 + isAccessedForWriting.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        // A null nullable field adds 0; for example, fileId, icon and referenceType all null
        // contribute only the multiplications by 31 at their steps.
        __r = __r*31 + if (fileId != null) fileId.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + groups.hashCode()
        __r = __r*31 + if (referenceType != null) referenceType.hashCode() else 0
        __r = __r*31 + isGenerated.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMergeableUsage (")
        printer.indent {
            print("position = "); position.print(printer); println()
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
    /**
     * Output matches `print` but collapsed to one line by `singleLine()`.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
