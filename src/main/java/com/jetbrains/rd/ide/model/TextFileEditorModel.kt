/*
 * Describes a text-file editor as a BeFileEditorModel that also carries a TextControlId. The
 * companion marshaller writes the rd id, then the polymorphic content control, provider, optional
 * name and the top and bottom control lists, and finally the editor id. Read consumes the same
 * order, builds the object through the private constructor and rebinds the wire id with withId.
 * The public constructor starts with an empty name property and empty control lists. deepClone
 * clones every part except editorId, which it passes through unchanged.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Takes ready-made reactive containers so that read can pass deserialized ones and deepClone can
 * pass cloned ones; outside callers use the three-argument constructor.
 */
class TextFileEditorModel private constructor(
    val editorId: TextControlId,
    content: BeControl,
    provider: FileEditorProviderModel,
    _name: RdOptionalProperty<String>,
    _topComponents: RdList<BeControl>,
    _bottomComponents: RdList<BeControl>

) : BeFileEditorModel(content,provider,_name,_topComponents,_bottomComponents) {
    //companion
    
    companion object : IMarshaller<TextFileEditorModel> {
        override val _type: KClass<TextFileEditorModel> = TextFileEditorModel::class
        
        /**
         * The same string marshaller is used to read the name property and to create it in the
         * secondary constructor, so a locally created property and a received one use the same
         * value format.
         */
        private  val __StringSerializer = FrameworkMarshallers.String
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextFileEditorModel  {
            // The rd id comes first because write emits value.rdid before anything else.
            val _id = RdId.read(buffer)
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl)
            val provider = FileEditorProviderModel.read(ctx, buffer)
            val _name = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            // Both lists use AbstractPolymorphic(BeControl), so each element is read through the
            // polymorphic serializers rather than one fixed type.
            val _topComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            val _bottomComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            // editorId is read last, to match write, even though it is the first constructor
            // parameter.
            val editorId = TextControlId.read(ctx, buffer)
            val res = TextFileEditorModel(editorId,content,provider,_name,_topComponents,_bottomComponents)
            // Attaching the id read from the buffer gives this instance the same identity the
            // sender had, so later traffic for that id refers to it.
            res.withId(_id)
            
            return res
        }
        
        /**
         * This order must stay identical to read's: id, content, provider, name, top list, bottom
         * list, editor id.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextFileEditorModel)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            FileEditorProviderModel.write(ctx, buffer, value.provider)
            RdOptionalProperty.write(ctx, buffer, value._name)
            RdList.write(ctx, buffer, value._topComponents)
            RdList.write(ctx, buffer, value._bottomComponents)
            TextControlId.write(ctx, buffer, value.editorId)
        }
        
        
    }
    
    //secondary constructor
    constructor(
        editorId: TextControlId,
        content: BeControl,
        provider: FileEditorProviderModel
    ) : this(
        editorId,
        content,
        provider,
        RdOptionalProperty(__StringSerializer),
        RdList(AbstractPolymorphic(BeControl)),
        RdList(AbstractPolymorphic(BeControl))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TextFileEditorModel (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("content = "); content.print(printer); println()
            print("provider = "); provider.print(printer); println()
            print("name = "); _name.print(printer); println()
            print("topComponents = "); _topComponents.print(printer); println()
            print("bottomComponents = "); _bottomComponents.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TextFileEditorModel   {
        // Builds the copy through the private constructor; the reactive parts are deep-cloned
        // while editorId is reused as the same reference, and no withId call is made here.
        return TextFileEditorModel(
            editorId,
            content.deepClonePolymorphic(),
            provider.deepClonePolymorphic(),
            _name.deepClonePolymorphic(),
            _topComponents.deepClonePolymorphic(),
            _bottomComponents.deepClonePolymorphic()
        )
    }
}
