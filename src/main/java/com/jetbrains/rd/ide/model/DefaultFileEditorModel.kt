/*
 * Describes a file editor with a content control, a provider, an optional name and top and bottom
 * control lists, on top of BeFileEditorModel. The companion reads and writes the fields in one
 * fixed order: rd id, content, provider, name, top list, bottom list, so read and write must
 * change together. Callers use the public constructor, which takes only content and provider and
 * creates an unset name and empty lists. The private constructor lets read and deepClone pass in
 * existing reactive members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DefaultFileEditorModel private constructor(
    content: BeControl,
    provider: FileEditorProviderModel,
    _name: RdOptionalProperty<String>,
    _topComponents: RdList<BeControl>,
    _bottomComponents: RdList<BeControl>
) : BeFileEditorModel(
    content,
    provider,
    _name,
    _topComponents,
    _bottomComponents
) {
    companion object : IMarshaller<DefaultFileEditorModel> {
        override val _type: KClass<DefaultFileEditorModel> = DefaultFileEditorModel::class
        
        
        /**
         * The cast lets the framework string marshaller be handed to RdOptionalProperty as a typed
         * serializer; one instance serves both read and the secondary constructor.
         */
        @Suppress("UNCHECKED_CAST")
        private val __StringSerializer = FrameworkMarshallers.String as UniversalMarshaller<String>
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefaultFileEditorModel  {
            val _id = RdId.read(buffer)
            // Content is read polymorphically through ctx.serializers, so any registered BeControl
            // subtype can come back, not only BeControl itself.
            val content = ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl)
            val provider = FileEditorProviderModel.read(ctx, buffer)
            val _name = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            // Top and bottom lists each get their own polymorphic element serializer, matching the
            // ones the public constructor creates.
            val _topComponents = RdList.read(ctx, buffer, AbstractPolymorphic<BeControl>(BeControl))
            val _bottomComponents = RdList.read(ctx, buffer, AbstractPolymorphic<BeControl>(BeControl))
            // withId attaches the id read first, so the rebuilt object keeps the identity the
            // writer gave it.
            return DefaultFileEditorModel(content, provider, _name, _topComponents, _bottomComponents).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefaultFileEditorModel)  {
            value.rdid.write(buffer)
            // Written polymorphically to match the read side, so the reader can tell which
            // BeControl subtype follows.
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            FileEditorProviderModel.write(ctx, buffer, value.provider)
            RdOptionalProperty.write(ctx, buffer, value._name)
            RdList.write(ctx, buffer, value._topComponents)
            RdList.write(ctx, buffer, value._bottomComponents)
        }
        
        
    }
    //secondary constructor
    constructor(content: BeControl, provider: FileEditorProviderModel) : this(
        content,
        provider,
        RdOptionalProperty<String>(__StringSerializer),
        RdList<BeControl>(AbstractPolymorphic<BeControl>(BeControl)),
        RdList<BeControl>(AbstractPolymorphic<BeControl>(BeControl))
    ) {
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefaultFileEditorModel (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("provider = "); provider.print(printer); println()
            print("name = "); _name.print(printer); println()
            print("topComponents = "); _topComponents.print(printer); println()
            print("bottomComponents = "); _bottomComponents.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DefaultFileEditorModel   {
        // Every member, including content and provider, is cloned polymorphically so subtypes
        // survive; the rd id is not passed to the new instance.
        return DefaultFileEditorModel(
            content.deepClonePolymorphic(),
            provider.deepClonePolymorphic(),
            _name.deepClonePolymorphic(),
            _topComponents.deepClonePolymorphic(),
            _bottomComponents.deepClonePolymorphic()
        )
    }
}
