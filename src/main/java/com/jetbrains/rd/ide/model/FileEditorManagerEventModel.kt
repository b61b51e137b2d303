/*
 * An immutable event value holding an origin kind and an optional old and new editor id. Its
 * companion marshaller turns it into bytes and back, and print renders it as an indented,
 * multi-line block. read and write must handle the fields in the same order: the enum first, then
 * the old id, then the new id, with each id behind a nullable marker.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FileEditorManagerEventModel (
    val origin: OriginKind,
    val oldEditorId: RdFileEditorId?,
    val newEditorId: RdFileEditorId?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileEditorManagerEventModel> {
        override val _type: KClass<FileEditorManagerEventModel> = FileEditorManagerEventModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorManagerEventModel  {
            // The read order mirrors write exactly. Reordering either side would misalign the
            // buffer for every field that follows.
            val origin = buffer.readEnum<OriginKind>()
            // readNullable is paired with writeNullable below, so an id that was written as null
            // comes back as null without calling RdFileEditorId.read.
            val oldEditorId = buffer.readNullable { RdFileEditorId.read(ctx, buffer) }
            val newEditorId = buffer.readNullable { RdFileEditorId.read(ctx, buffer) }
            return FileEditorManagerEventModel(origin, oldEditorId, newEditorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorManagerEventModel)  {
            // Writing the origin first matches the first read step, so both ends agree on where
            // each id begins.
            buffer.writeEnum(value.origin)
            buffer.writeNullable(value.oldEditorId) { RdFileEditorId.write(ctx, buffer, it) }
            buffer.writeNullable(value.newEditorId) { RdFileEditorId.write(ctx, buffer, it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorManagerEventModel (")
        printer.indent {
            print("origin = "); origin.print(printer); println()
            print("oldEditorId = "); oldEditorId.print(printer); println()
            print("newEditorId = "); newEditorId.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving the caller to decide what
        // follows.
        printer.print(")")
    }
}
