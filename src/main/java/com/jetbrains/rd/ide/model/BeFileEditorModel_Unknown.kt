/*
 * Stands for a file editor model whose concrete subtype was not recognised. It keeps the base
 * model's content, provider, name and the two component lists, plus an id and the raw bytes that
 * followed them. The companion marshaller can only write such an instance: it emits the base
 * fields in a fixed order and then the kept bytes unchanged, while reading through it throws. The
 * secondary constructor supplies empty name and component containers, and print and deepClone
 * cover the base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class BeFileEditorModel_Unknown (
    content: BeControl,
    provider: FileEditorProviderModel,
    _name: RdOptionalProperty<String>,
    _topComponents: RdList<BeControl>,
    _bottomComponents: RdList<BeControl>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray)
 : BeFileEditorModel(content, provider, _name, _topComponents, _bottomComponents), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeFileEditorModel_Unknown> {
        override val _type: KClass<BeFileEditorModel_Unknown> = BeFileEditorModel_Unknown::class
        private val __StringSerializer = FrameworkMarshallers.String
        
        
        /**
         * Always throws NotImplementedError, so an instance has to come from a constructor rather
         * than from this marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeFileEditorModel_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * The order is content, provider, name, top list, bottom list, then the kept bytes written
         * raw; any reader expecting the base layout depends on this exact sequence.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeFileEditorModel_Unknown) {
            // This is the bindable rdid, not unknownId, which is never written here.
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.content)
            FileEditorProviderModel.write(ctx, buffer, value.provider)
            RdOptionalProperty.write(ctx, buffer, value._name)
            RdList.write(ctx, buffer, value._topComponents)
            RdList.write(ctx, buffer, value._bottomComponents)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //secondary constructor
    constructor(
        content: BeControl,
        provider: FileEditorProviderModel,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        content,
        provider,
        RdOptionalProperty<String>(__StringSerializer),
        RdList<BeControl>(AbstractPolymorphic(BeControl)),
        RdList<BeControl>(AbstractPolymorphic(BeControl)),
        unknownId,
        unknownBytes
    )
    
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Only the five base fields are printed; unknownId and unknownBytes never appear in the
        // output.
        printer.println("BeFileEditorModel_Unknown (")
        printer.indent {
            print("content = "); content.print(this); println()
            print("provider = "); provider.print(this); println()
            print("name = "); _name.print(this); println()
            print("topComponents = "); _topComponents.print(this); println()
            print("bottomComponents = "); _bottomComponents.print(this); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeFileEditorModel_Unknown   {
        // Each base field is cloned through deepClonePolymorphic, but unknownId and the same
        // unknownBytes array reference are passed on as they are, so the copy and the original
        // share that array.
        return BeFileEditorModel_Unknown(
            content.deepClonePolymorphic(),
            provider.deepClonePolymorphic(),
            _name.deepClonePolymorphic(),
            _topComponents.deepClonePolymorphic(),
            _bottomComponents.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
