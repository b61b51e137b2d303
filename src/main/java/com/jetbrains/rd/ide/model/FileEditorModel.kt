/*
 * An abstract reactive model of a file editor, holding its provider, an optional name and two
 * lists of UI controls behind protected reactive fields that are exposed through interface-typed
 * getters. Its companion rebuilds an instance whose concrete type id is not recognized: it reads
 * the known base fields, then captures the rest of the object's bytes into a
 * FileEditorModel_Unknown. The init blocks register all four members as bindable children, so they
 * bind together with this model.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty

abstract class FileEditorModel(
    val provider: FileEditorProviderModel,
    protected val _name: RdOptionalProperty<String>,
    protected val _topComponents: RdList<BeControl>,
    protected val _bottomComponents: RdList<BeControl>
) : RdBindableBase() {
    //companion

    companion object : IAbstractDeclaration<FileEditorModel> {
        private val __StringSerializer : UniversalMarshaller<String> = FrameworkMarshallers.String

        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): FileEditorModel  {
            // The start position is recorded before any field is read, so the leftover byte count
            // can later be measured against the declared size.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _provider = FileEditorProviderModel.read(ctx, buffer)
            val _name = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _topComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            val _bottomComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            // The size counts from the object's start, including its id. If an object starts at
            // 100 with size 40 and the known fields end at 130, the remaining 10 bytes are kept
            // raw.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // withId gives the rebuilt instance the id read at the start, not a new one.
            return FileEditorModel_Unknown(_provider, _name, _topComponents, _bottomComponents, unknownId, unknownBytes).withId(_id)
        }


    }
    //fields
    val name: IOptProperty<String> get() = _name
    val topComponents: IMutableViewableList<BeControl> get() = _topComponents
    val bottomComponents: IMutableViewableList<BeControl> get() = _bottomComponents
    //initializer
    init {
        // This runs inside the constructor, so the flag is already set before the property can be
        // bound.
        _name.optimizeNested = true
    }

    init {
        // Each pair's string is the key under which that child is bound. Every member is added
        // exactly once, in declaration order.
        bindableChildren.add("provider" to provider)
        bindableChildren.add("name" to _name)
        bindableChildren.add("topComponents" to _topComponents)
        bindableChildren.add("bottomComponents" to _bottomComponents)
    }
}
