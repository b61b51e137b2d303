/*
 * Defines a source position that adds an RdFileId to the file name, line and offset of
 * SourcePositionBase, and serializes it through a companion IMarshaller. The read and write
 * methods must agree on field order: filename, line, offset, then the polymorphic fileId. This
 * differs from the constructor, which takes fileId first. Equality and hashing cover all four
 * fields, so two positions that match on file name, line and offset but differ in fileId are not
 * equal.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.SourcePositionBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeWithMeSourcePositionModel (
    val fileId: RdFileId,
    filename: kotlin.String,
    line: kotlin.Int,
    offset: kotlin.Int
    ) : SourcePositionBase(filename, line, offset) {
    //companion
    
    companion object : IMarshaller<CodeWithMeSourcePositionModel> {
        override val _type: KClass<CodeWithMeSourcePositionModel> = CodeWithMeSourcePositionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeSourcePositionModel  {
            val filename = buffer.readString()
            val line = buffer.readInt()
            val offset = buffer.readInt()
            // fileId is read polymorphically, so the concrete RdFileId subtype stored by
            // writePolymorphic is restored; it is the last value on the wire even though it is the
            // first constructor argument.
            val fileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId) as RdFileId
            return CodeWithMeSourcePositionModel(fileId, filename, line, offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeSourcePositionModel)  {
            buffer.writeString(value.filename)
            buffer.writeInt(value.line)
            buffer.writeInt(value.offset)
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId as RdFileId)
        }
    }
    
    //other
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Runtime classes are compared rather than using an is check, so an instance of any
        // subclass never equals an instance of this class, and equality stays symmetric.
        if (other == null || other::class != this::class) return false
        
        other as CodeWithMeSourcePositionModel
        
        if (fileId != other.fileId) return false
        if (filename != other.filename) return false
        if (line != other.line) return false
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the same four fields that equals compares with a multiplier of 31, so positions
        // that are equal always produce the same hash.
        var __r = 0
        __r = __r*31 + fileId.hashCode()
        __r = __r*31 + filename.hashCode()
        __r = __r*31 + line.hashCode()
        __r = __r*31 + offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CodeWithMeSourcePositionModel (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("filename = "); filename.print(printer); println()
            print("line = "); line.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the same text as print, collapsed onto one line by singleLine.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
