/*
 * Holds a usage of an unrecognised subtype: the known base fields plus the raw bytes of its
 * subtype-specific data. Instances come only from RdUsageBase.readUnknownInstance, because only
 * that path knows the object's size. The companion writes the base fields in the same order that
 * method reads them, then appends the raw bytes untouched, so the data can be passed on unchanged.
 * Printing, equality and hashing cover only the base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdUsageBase_Unknown (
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
    isGenerated: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdUsageBase (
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
), IUnknownInstance {

    /**
     * This marshaller is used only for writing; its read method always throws.
     */
    companion object : IMarshaller<RdUsageBase_Unknown> {
        override val _type: KClass<RdUsageBase_Unknown> = RdUsageBase_Unknown::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageBase_Unknown  {
            // The subtype's layout is unknown and no size is available here, so the tail bytes
            // could not be bounded.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageBase_Unknown)  {
            buffer.writeInt(value.index)
            val internRoot = ctx.internRoots["UsagesInternScope"]
            // The interned id is always written. If interning gives an invalid id, the string is
            // also written inline, which matches the reader's fallback to readString.
            if (internRoot != null) run { val internedId = internRoot.intern(value.text); com.jetbrains.rd.framework.impl.writeInternId(buffer, internedId); if (!internedId.isValid) buffer.writeString(value.text) } else buffer.writeString(value.text)
            buffer.writeBool(value.isAccessedForReading)
            buffer.writeBool(value.isAccessedForWriting)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            // writeNullable emits the presence flag that the reader checks with readBoolean before
            // readPolymorphic.
            buffer.writeNullable(value.fileId) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeNullable(value.icon) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            // The groups list is written element by element with RdUsageGroup.write, mirroring the
            // reader's readList with RdUsageGroup.read.
            buffer.writeList(value.groups) { v -> RdUsageGroup.write(ctx, buffer, v) }
            buffer.writeNullable(value.referenceType) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
            buffer.writeBool(value.isGenerated)
            // The raw tail is written with no length prefix, so its extent on the wire depends on
            // the enclosing size, as used in readUnknownInstance.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    /**
     * unknownId and unknownBytes are left out, so two instances that differ only in those fields
     * print identically.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUsageBase_Unknown (")
        printer.indent {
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
     * Only base fields are compared, so instances that differ only in unknownId or unknownBytes
     * are equal.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as RdUsageBase_Unknown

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
    /**
     * Hashes the same fields that equals compares, with null counting as 0, so equal instances get
     * equal hashes. For example, index 2 gives 0*31+2 = 2, and the next step is 2*31 +
     * text.hashCode().
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + index.hashCode()
        __r = __r*31 + text.hashCode()
        __r = __r*31 + isAccessedForReading.hashCode()
        __r = __r*31 + isAccessedForWriting.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + if (fileId != null) fileId.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + groups.hashCode()
        __r = __r*31 + if (referenceType != null) referenceType.hashCode() else 0
        __r = __r*31 + isGenerated.hashCode()
        return __r
    }
    override fun toString(): String  {
        // singleLine makes the multi-line layout from print collapse into one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }

}
