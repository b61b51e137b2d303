/*
 * Pairs an editor id with its editor model and serializes the pair for the protocol. Write emits
 * the entity id, then the editor id through RdFileEditorId's marshaller, then the model
 * polymorphically. Read takes them back in that order and reattaches the entity id with withId.
 * Only model is registered as a bindable child, so binding this entity also binds the model, while
 * id stays a plain value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileEditorIdAndModel(
    val id: RdFileEditorId,
    val model: FileEditorModel
) : RdBindableBase() {
    
    //init
    init {
        bindableChildren.add("model" to model)
    }
    
    //companion
    companion object : IMarshaller<FileEditorIdAndModel> {
        override val _type: KClass<FileEditorIdAndModel> = FileEditorIdAndModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorIdAndModel {
            val _id = RdId.read(buffer)
            val id = RdFileEditorId.read(ctx, buffer)
            // Reading polymorphically lets the concrete FileEditorModel subtype written by the
            // peer be rebuilt through the registered serializers.
            val model = ctx.serializers.readPolymorphic<FileEditorModel>(ctx, buffer, FileEditorModel)
            return FileEditorIdAndModel(id, model).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorIdAndModel) {
            value.rdid.write(buffer)
            RdFileEditorId.write(ctx, buffer, value.id)
            ctx.serializers.writePolymorphic(ctx, buffer, value.model)
        }
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("FileEditorIdAndModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("model = "); model.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorIdAndModel   {
        // The editor id is reused as is; only the model is deep-cloned.
        return FileEditorIdAndModel(
            id,
            model.deepClonePolymorphic()
        )
    }
}
