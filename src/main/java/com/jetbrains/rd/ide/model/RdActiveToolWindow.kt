/*
 * Pairs a tool window id with an optional content tab name. The companion marshaller writes the id
 * and then the nullable name, and read restores them in that order. Being a data class, it gets
 * equals, hashCode and copy from its two properties, while print supplies the pretty-printed form.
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

data class RdActiveToolWindow (
    val toolWindowId: String,
    val contentName: RdContentTabName?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdActiveToolWindow> {
        override val _type: KClass<RdActiveToolWindow> = RdActiveToolWindow::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdActiveToolWindow  {
            val toolWindowId = buffer.readString()
            // This must mirror writeNullable in write, so that a null contentName round-trips as
            // null without RdContentTabName.read being called.
            val contentName = buffer.readNullable{ RdContentTabName.read(ctx, buffer) }
            return RdActiveToolWindow(toolWindowId, contentName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdActiveToolWindow)  {
            buffer.writeString(value.toolWindowId)
            // RdContentTabName's own marshaller is called directly, not through the polymorphic
            // serializers, so only that exact type's layout is written.
            buffer.writeNullable(value.contentName) { RdContentTabName.write(ctx, buffer, it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdActiveToolWindow (")
        printer.indent {
            print("toolWindowId = "); toolWindowId.print(printer); println()
            print("contentName = "); contentName.print(printer); println()
        }
        printer.print(")")
    }
}
