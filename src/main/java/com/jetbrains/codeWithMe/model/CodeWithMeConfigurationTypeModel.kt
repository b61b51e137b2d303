/*
 * Carries a description of a configuration type as plain values: display name, id, optional icon,
 * tag, description text, a list of factory ids, an optional help topic and a managed flag. It has
 * no bindable children, so it binds as a single unit. The companion marshaller writes the entity
 * id and then each field in constructor order, and read consumes exactly that order. Nullable
 * fields go through writeNullable and readNullable, the icon goes through the context's
 * polymorphic serializers, and the factory ids are written with writeList.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * configurationFactoryIds holds string ids only, so a reader has to match them against factory
 * models by id.
 */
class CodeWithMeConfigurationTypeModel (
    val displayName: String,
    val id: String,
    val icon: IconModel?,
    val tag: String,
    val configurationTypeDescription: String,
    val configurationFactoryIds: List<String>,
    val helpTopic: String?,
    val isManaged: Boolean
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CodeWithMeConfigurationTypeModel> {
        override val _type: KClass<CodeWithMeConfigurationTypeModel> = CodeWithMeConfigurationTypeModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeConfigurationTypeModel  {
            val _id = RdId.read(buffer)
            val displayName = buffer.readString()
            val id = buffer.readString()
            // The icon is read through the context's polymorphic serializers so that a subtype of
            // IconModel can be restored. readNullable yields null when the writer stored none.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val tag = buffer.readString()
            val configurationTypeDescription = buffer.readString()
            // readList rebuilds the list element by element, and an empty list reads back as
            // empty.
            val configurationFactoryIds = buffer.readList { buffer.readString() }
            val helpTopic = buffer.readNullable { buffer.readString() }
            val isManaged = buffer.readBool()
            // withId gives the result the entity id read at the start.
            return CodeWithMeConfigurationTypeModel(displayName,id,icon,tag,configurationTypeDescription,configurationFactoryIds,helpTopic,isManaged).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeConfigurationTypeModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.displayName)
            buffer.writeString(value.id)
            // writePolymorphic goes through the context's serializers so the reader can restore
            // the icon's concrete IconModel type.
            buffer.writeNullable(value.icon) { item -> ctx.serializers.writePolymorphic(ctx, buffer, item) }
            buffer.writeString(value.tag)
            buffer.writeString(value.configurationTypeDescription)
            buffer.writeList(value.configurationFactoryIds) { item -> buffer.writeString(item) }
            buffer.writeNullable(value.helpTopic) { item -> buffer.writeString(item) }
            // isManaged is written last, and read also takes it last; adding a field means
            // changing both methods in the same position.
            buffer.writeBool(value.isManaged)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeConfigurationTypeModel (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("id = "); id.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("tag = "); tag.print(printer); println()
            print("configurationTypeDescription = "); configurationTypeDescription.print(printer); println()
            print("configurationFactoryIds = "); configurationFactoryIds.print(printer); println()
            print("helpTopic = "); helpTopic.print(printer); println()
            print("isManaged = "); isManaged.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeConfigurationTypeModel   {
        // The clone receives the same references as the original, including the icon object and
        // the factory id list, so those are shared rather than copied.
        return CodeWithMeConfigurationTypeModel(
            displayName,
            id,
            icon,
            tag,
            configurationTypeDescription,
            configurationFactoryIds,
            helpTopic,
            isManaged
        )
    }
}
