/*
 * Bindable rd node that attaches a display name to a SimpleSettingsEditorModel. The marshaller
 * writes the node's RdId, the name and then the editor, handing the editor to its own marshaller,
 * and read consumes them in that order. Only the editor is registered as a bindable child; the
 * name is a plain string that is not bound.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class NamedEditor (
    val name: String,
    val editor: SimpleSettingsEditorModel
) : RdBindableBase() {
    companion object : IMarshaller<NamedEditor> {
        override val _type: KClass<NamedEditor> = NamedEditor::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NamedEditor  {
            val _id = RdId.read(buffer)
            val name = buffer.readString()
            val editor = SimpleSettingsEditorModel.read(ctx, buffer)
            // withId applies the id read at the start, so the rebuilt node keeps the identity it
            // was written with.
            return NamedEditor(name, editor).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NamedEditor)  {
            value.rdid.write(buffer)
            buffer.writeString(value.name)
            SimpleSettingsEditorModel.write(ctx, buffer, value.editor)
        }


    }
    //initializer
    init {
        bindableChildren.add("editor" to editor)
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("NamedEditor (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("editor = "); editor.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NamedEditor {
        // The name is reused as is while the editor is deep-cloned, and the copy carries no RdId.
        return NamedEditor(
            name,
            editor.deepClonePolymorphic()
        )
    }
}
