/*
 * Defines a timestamp model that is identified only by an RdFileEditorId, with value equality,
 * hashing and a single-line toString built on that id. Its marshaller reads and writes nothing but
 * the id, with no rdid before it, unlike FileEditorProviderModel. Two instances holding equal ids
 * compare equal and hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileEditorTimestampModel (
    fileEditorId: RdFileEditorId
) : ActionTimestampModel() {
    
    companion object : IMarshaller<FileEditorTimestampModel> {
        override val _type: KClass<FileEditorTimestampModel> = FileEditorTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorTimestampModel  {
            val fileEditorId = RdFileEditorId.read(ctx, buffer)
            return FileEditorTimestampModel(fileEditorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorTimestampModel)  {
            RdFileEditorId.write(ctx, buffer, value.fileEditorId)
        }
        
    }
    val fileEditorId : RdFileEditorId  = fileEditorId
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime classes must match, so an instance of a subclass is never equal to a
        // FileEditorTimestampModel, even when the ids match.
        if (other == null || other::class != this::class) return false
        
        other as FileEditorTimestampModel
        
        if (fileEditorId != other.fileEditorId) return false
        
        return true
    }
    /**
     * Starting from 0, the single step gives 0*31 + fileEditorId.hashCode(), so the result is just
     * the id's hash.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + fileEditorId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileEditorTimestampModel (")
        printer.indent {
            print("fileEditorId = "); fileEditorId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line PrettyPrinter, so the string has the same content as print
     * but without line breaks.
     */
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
