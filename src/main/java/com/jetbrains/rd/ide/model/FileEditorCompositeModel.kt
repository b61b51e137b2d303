/*
 * Holds a file id, a fixed list of editors and a reactive list of editors that can be added later,
 * and carries the whole model between protocol peers. The companion writes the fields in one
 * order: entity id, polymorphic file id, the fixed editor list, then the reactive list. Read must
 * consume them in the same order. Both lists are registered as bindable children, so they bind
 * together with the model. Pretty printing and deep cloning walk the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * This constructor is private so that only read can pass in an already deserialized RdList; other
 * callers go through the secondary constructor.
 */
class FileEditorCompositeModel private constructor(
    val fileId: RdFileId,
    val editors: List<FileEditorIdAndModel>,
    private val _dynamicallyAddedEditors: RdList<FileEditorIdAndModel>
) : RdBindableBase() {
    /**
     * Exposes the backing RdList through its mutable viewable interface, so callers can add or
     * remove editors and observe changes.
     */
    val dynamicallyAddedEditors: IMutableViewableList<FileEditorIdAndModel> get() = _dynamicallyAddedEditors

    /**
     * Starts dynamicallyAddedEditors as a new empty RdList that uses FileEditorIdAndModel as its
     * element serializer.
     */
    constructor(
        fileId: RdFileId,
        editors: List<FileEditorIdAndModel>
    ) : this(
        fileId,
        editors,
        RdList(FileEditorIdAndModel)
    )

    init {
        // The key names are the names the children are registered under in bindableChildren.
        bindableChildren.add("editors" to editors)
        bindableChildren.add("dynamicallyAddedEditors" to _dynamicallyAddedEditors)
    }

    //companion
    companion object : IMarshaller<FileEditorCompositeModel> {
        override val _type: KClass<FileEditorCompositeModel> = FileEditorCompositeModel::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileEditorCompositeModel {
            val _id = RdId.read(buffer)
            // The file id is read polymorphically with RdFileId passed as the serializer, matching
            // writePolymorphic in write.
            val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId)
            val editors = buffer.readList { FileEditorIdAndModel.read(ctx, buffer) }
            // The reactive list is read with RdList's own marshaller, so whatever RdList.write
            // stored for it is read back with its contents.
            val _dynamicallyAddedEditors = RdList.read(ctx, buffer, FileEditorIdAndModel)
            // withId gives the new instance the entity id read first, so it matches the peer's
            // entity.
            return FileEditorCompositeModel(fileId, editors, _dynamicallyAddedEditors).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorCompositeModel) {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeList(value.editors) { v -> FileEditorIdAndModel.write(ctx, buffer, v) }
            RdList.write(ctx, buffer, value._dynamicallyAddedEditors)
        }
    }

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("FileEditorCompositeModel (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("editors = "); editors.print(printer); println()
            print("dynamicallyAddedEditors = "); _dynamicallyAddedEditors.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorCompositeModel   {
        // fileId is reused as is, while both editor lists are deep-cloned polymorphically along
        // with the models they contain.
        return FileEditorCompositeModel(
            fileId,
            editors.deepClonePolymorphic(),
            _dynamicallyAddedEditors.deepClonePolymorphic()
        )
    }
}
