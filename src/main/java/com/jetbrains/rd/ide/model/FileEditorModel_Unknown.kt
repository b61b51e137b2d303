/*
 * Describes a file editor model whose concrete kind is not recognised, keeping its unknownId and
 * the unrecognised trailing bytes next to the four known members inherited from FileEditorModel.
 * Instances are never produced by this type's own serializer, because read always throws; they are
 * only cloned, printed and written back out. The companion's write emits the known members and
 * then appends unknownBytes, so the payload can be passed on unchanged. The secondary constructor
 * supplies an empty name property and two empty component lists, so only the provider, id and
 * bytes need to be given.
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
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileEditorModel_Unknown (
    provider: FileEditorProviderModel,
    _name: RdOptionalProperty<String>,
    _topComponents: RdList<BeControl>,
    _bottomComponents: RdList<BeControl>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : FileEditorModel(
    provider,
    _name,
    _topComponents,
    _bottomComponents,
), IUnknownInstance {
    /**
     * The provider, name and both lists are cloned polymorphically, but unknownId and the very
     * same unknownBytes array are passed through, so the clone shares that array with this
     * instance.
     */
    override fun deepClone(): FileEditorModel_Unknown {
        return FileEditorModel_Unknown(
            provider.deepClonePolymorphic(),
            _name.deepClonePolymorphic(),
            _topComponents.deepClonePolymorphic(),
            _bottomComponents.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
    /**
     * Only the four known members are printed; unknownId and unknownBytes never appear in the
     * output.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("FileEditorModel_Unknown (")
        printer.indent {
            print("provider = "); provider.print(printer); println()
            print("name = "); _name.print(printer); println()
            print("topComponents = "); _topComponents.print(printer); println()
            print("bottomComponents = "); _bottomComponents.print(printer); println()
        }
        printer.print(")")
    }
    
    companion object : IMarshaller<FileEditorModel_Unknown> {
        override val _type: KClass<FileEditorModel_Unknown> = FileEditorModel_Unknown::class
        
        private val __StringSerializer: UniversalMarshaller<String> = FrameworkMarshallers.String
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorModel_Unknown  {
            // Always throws, so the companion can only serialize these instances and never build
            // them.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorModel_Unknown)  {
            // Writes the rdid, provider, name and top and bottom lists in that order, then the
            // saved bytes; any reader has to consume the fields in this same sequence.
            value.rdid.write(buffer)
            FileEditorProviderModel.write(ctx, buffer, value.provider)
            RdOptionalProperty.write(ctx, buffer, value._name)
            RdList.write(ctx, buffer, value._topComponents)
            RdList.write(ctx, buffer, value._bottomComponents)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
    }
    /**
     * Builds a fresh, empty name property with the framework string marshaller and two empty lists
     * with a polymorphic BeControl serializer.
     */
    constructor(
        provider: FileEditorProviderModel, 
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        provider,
        RdOptionalProperty(__StringSerializer),
        RdList(AbstractPolymorphic(BeControl)),
        RdList(AbstractPolymorphic(BeControl)),
        unknownId,
        unknownBytes
    )
}
