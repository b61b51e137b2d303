/*
 * Holds an ordered list of NamedEditor entries as one concrete kind of SettingsEditorModelBase.
 * The companion marshaller writes the RdId, then the list size as an int, then each editor. read
 * rebuilds the list through readList with NamedEditor.read for each item. The init block links the
 * list into the bindable children, and deepClone clones every editor.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SettingsEditorGroupModel (
    val editors: List<NamedEditor>
) : SettingsEditorModelBase() {
    //companion
    
    companion object : IMarshaller<SettingsEditorGroupModel> {
        override val _type: KClass<SettingsEditorGroupModel> = SettingsEditorGroupModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SettingsEditorGroupModel {
            val _id = RdId.read(buffer)
            // readList takes the int count that write puts first, then reads that many editors. An
            // empty list writes only a zero count.
            val editors = buffer.readList { NamedEditor.read(ctx, buffer) }
            return SettingsEditorGroupModel(editors).withId(_id) as SettingsEditorGroupModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SettingsEditorGroupModel)  {
            value.rdid.write(buffer)
            // The size must be written before the items, because the reader needs it to know how
            // many NamedEditor records follow.
            buffer.writeInt(value.editors.size); value.editors.forEach{NamedEditor.write(ctx, buffer, it) }
        }
        
        
    }
    //initializer
    init {
        // The whole list is registered as one child named "editors", rather than each editor being
        // added separately.
        bindableChildren.add("editors" to editors)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SettingsEditorGroupModel (")
        printer.indent {
            print("editors = "); editors.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SettingsEditorGroupModel   {
        return SettingsEditorGroupModel(
            editors.deepClonePolymorphic()
        )
    }
}
