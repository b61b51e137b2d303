/*
 * Decodes a usage whose concrete subtype id has no registered serializer. The base fields are read
 * in a fixed wire order, and the rest of the object's declared size is kept as raw bytes. The
 * result is an RdUsageBase_Unknown, which can write the same bytes back later, so this read order
 * must stay in step with RdUsageBase_Unknown.write.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.IPrintable

abstract class RdUsageBase (
    val index: Int,
    val text: String,
    val isAccessedForReading: Boolean,
    val isAccessedForWriting: Boolean,
    val startOffset: Int,
    val endOffset: Int,
    val fileId: RdDocumentId?,
    val icon: IconModel?,
    val groups: List<RdUsageGroup>,
    val referenceType: RdUsageReferenceType?,
    val isGenerated: Boolean
) : IPrintable {

    companion object : IAbstractDeclaration<RdUsageBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdUsageBase  {
            // The start position is saved so the leftover byte count can be worked out from size
            // once the known fields have been read.
            val objectStartPosition = buffer.position
            val index = buffer.readInt()
            // When a "UsagesInternScope" root is present, text is sent as an intern id. A valid id
            // is resolved through the root, and an invalid one means the string follows inline.
            val internRoot = ctx.internRoots["UsagesInternScope"]
            val text = if (internRoot != null) {
                val internedId = com.jetbrains.rd.framework.impl.readInternId(buffer)
                if (internedId.isValid) (internRoot.unIntern(internedId) as String) else buffer.readString()
            } else buffer.readString()
            val isAccessedForReading = buffer.readBool()
            val isAccessedForWriting = buffer.readBool()
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // Each nullable field is preceded by a boolean presence flag, and false means null
            // with no value bytes following.
            val fileId = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) else null
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) else null
            val groups = buffer.readList {RdUsageGroup.read(ctx, buffer)}
            val referenceType = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, RdUsageReferenceType) else null
            // The leftover length is objectStartPosition + size - position. For example, an object
            // starting at 100 with size 60, read up to 140, leaves 20 raw bytes.
            val isGenerated = buffer.readBool()
            // the rest of the unknown subtype's data is kept as raw bytes
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position); buffer.readByteArrayRaw(unknownBytes)
            return RdUsageBase_Unknown(index, text, isAccessedForReading, isAccessedForWriting, startOffset, endOffset, fileId, icon, groups, referenceType, isGenerated, unknownId, unknownBytes)
        }

    }
}
