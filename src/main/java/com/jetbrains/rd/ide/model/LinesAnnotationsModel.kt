/*
 * Holds a document version together with a list of per-line annotation states, and turns that pair
 * into bytes and back through an rd buffer. The companion marshaller reads and writes the fields
 * in the same order: first the version, through the polymorphic serializers, then the list, one
 * element at a time through LineAnnotationStateModel. Equality, hashing and pretty printing are
 * written by hand and cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/*
    Line annotations model
 */
data class LinesAnnotationsModel (
    val docVersion: AbstractDocumentVersion,
    val annotationsStatesList: List<LineAnnotationStateModel>
) : IPrintable {
    companion object : IMarshaller<LinesAnnotationsModel> {
        override val _type: KClass<LinesAnnotationsModel> = LinesAnnotationsModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LinesAnnotationsModel  {
            // The version is read polymorphically so that its concrete AbstractDocumentVersion
            // subtype comes back, and it must be read first because write puts it first in the
            // buffer.
            val docVersion = ctx.serializers.readPolymorphic(ctx, buffer, AbstractDocumentVersion)
            val annotationsStatesList = buffer.readList { LineAnnotationStateModel.read(ctx, buffer) }
            return LinesAnnotationsModel(docVersion, annotationsStatesList)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LinesAnnotationsModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.docVersion)
            // Each element is written by LineAnnotationStateModel.write; any change to this order
            // or layout must also be made in read.
            buffer.writeList(value.annotationsStatesList) { v -> LineAnnotationStateModel.write(ctx, buffer, v)}
            
            
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so an instance of another class is never equal
        // to this one even when its fields match.
        if (other == null || other::class != this::class) return false
        
        other as LinesAnnotationsModel
        
        if (docVersion != other.docVersion) return false
        if (annotationsStatesList != other.annotationsStatesList) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // The hash combines the fields in order; for example, a version hash of 2 and a list hash
        // of 5 give (0*31+2)*31+5 = 67.
        __r = __r*31 + docVersion.hashCode()
        __r = __r*31 + annotationsStatesList.hashCode()
        return __r
    }
    /**
     * This prints a multi-line block, and the nested values are printed inside the indented
     * section by their own print methods.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("LinesAnnotationsModel (")
        printer.indent {
            print("docVersion = "); docVersion.print(printer); println()
            print("annotationsStatesList = "); annotationsStatesList.print(printer); println()
        }
        printer.print(")")
    }
}
