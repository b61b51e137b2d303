/*
 * Represents an editor feature step that expands a live template, carrying the template data plus
 * the editor id passed to the base class. Its marshaller puts the editor id on the wire before the
 * template, which is the reverse of the constructor's parameter order, and read and write must
 * keep that order together. Equality and hashing cover both fields, and toString reuses print
 * through a single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdLiveTemplateExpansion (
    val template: LiveTemplateInitialDataModel,
    editorId: TextControlId
) : RdEditorFeatureStep(editorId) {
    companion object : IMarshaller<RdLiveTemplateExpansion> {
        override val _type: KClass<RdLiveTemplateExpansion> = RdLiveTemplateExpansion::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLiveTemplateExpansion  {
            // The editor id is read first to match write, and the values are then passed to the
            // constructor in its own order, template first.
            val editorId = TextControlId.read(ctx, buffer)
            val template = LiveTemplateInitialDataModel.read(ctx, buffer)
            return RdLiveTemplateExpansion(template, editorId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLiveTemplateExpansion) {
            TextControlId.write(ctx, buffer, value.editorId)
            LiveTemplateInitialDataModel.write(ctx, buffer, value.template)
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        
        other as RdLiveTemplateExpansion
        
        if (template != other.template) return false
        if (editorId != other.editorId) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + template.hashCode()
        __r = __r*31 + editorId.hashCode()
        return __r
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLiveTemplateExpansion (")
        printer.indent {
            print("template = "); template.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() : String {
        // singleLine collapses the indented layout that print produces into one line of text.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
