/*
 * Carries a text control id and an optional title as a bindable value with no reactive members of
 * its own. The companion writes the `rdid`, then the `editorId`, then the title, and `read` takes
 * them back in that same order. Both fields are immutable, so `deepClone` copies neither of them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DiffViewerContentModel (
    val editorId: TextControlId,
    val title: String?
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<DiffViewerContentModel> {
        override val _type: KClass<DiffViewerContentModel> = DiffViewerContentModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffViewerContentModel  {
            val _id = RdId.read(buffer)
            val editorId = TextControlId.read(ctx, buffer)
            // The title is read as nullable, so a presence marker comes before the string. A null
            // title written by `write` therefore comes back as null and not as text.
            val title_ = buffer.readNullable { buffer.readString() }
            return DiffViewerContentModel(editorId, title_).withId(_id) as DiffViewerContentModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffViewerContentModel)  {
            value.rdid.write(buffer)
            TextControlId.write(ctx, buffer, value.editorId)
            // This must stay in step with `readNullable` in `read`: nothing else in the stream
            // marks whether a title follows.
            buffer.writeNullable(value.title) { buffer.writeString(it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffViewerContentModel (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("title = "); title.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DiffViewerContentModel   {
        // The same `editorId` and `title` references are reused, and the clone has no `rdid` set
        // because `withId` is not called.
        return DiffViewerContentModel(
            editorId,
            title
        )
    }
}
