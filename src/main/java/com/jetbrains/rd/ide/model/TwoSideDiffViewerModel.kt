/*
 * Holds a two-sided diff viewer's synchronized data: a content model for each side, optional
 * text-diff settings, an asynchronous call that answers folding-description requests, and an
 * optional shared state. The companion marshaller reads and writes these five parts plus the
 * entity id in one fixed order. Every construction path, whether `read`, the public two-argument
 * constructor or `deepClone`, goes through the primary constructor. So the `init` block always
 * flags the properties and registers all five children under their names.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class TwoSideDiffViewerModel private constructor(
    val content1: DiffViewerContentModel,
    val content2: DiffViewerContentModel,
    private val _settings: RdOptionalProperty<TextDiffSettings>,
    private val _getFoldingDescription: RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?>,
    private val _state: RdOptionalProperty<TwoSideState>
) : DiffViewerModel() {
    //companion
    
    companion object : IMarshaller<TwoSideDiffViewerModel> {
        override val _type: KClass<TwoSideDiffViewerModel> = TwoSideDiffViewerModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TwoSideDiffViewerModel  {
            // The id is read first because `write` emits it first, and it is attached at the end
            // with `withId`. Fields follow in the same order as `write`, so reordering either
            // method alone breaks the stream.
            val _id = RdId.read(buffer)
            val content1 = DiffViewerContentModel. read(ctx, buffer)
            val content2 = DiffViewerContentModel. read(ctx, buffer)
            val _settings = RdOptionalProperty.read(ctx, buffer, TextDiffSettings)
            // The reply side uses the nullable serializer, so the call can complete with a null
            // reply as well as a `DiffFoldingDescriptionReply`.
            val _getFoldingDescription = RdCall.read(ctx, buffer, DiffFoldingDescriptionRequest, __DiffFoldingDescriptionReplyNullableSerializer)
            val _state = RdOptionalProperty.read(ctx, buffer, TwoSideState)
            return TwoSideDiffViewerModel(content1, content2, _settings, _getFoldingDescription, _state).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TwoSideDiffViewerModel)  {
            value.rdid.write(buffer)
            DiffViewerContentModel.write(ctx, buffer, value.content1)
            DiffViewerContentModel.write(ctx, buffer, value.content2)
            RdOptionalProperty.write(ctx, buffer, value._settings)
            RdCall.write(ctx, buffer, value._getFoldingDescription)
            RdOptionalProperty.write(ctx, buffer, value._state)
        }
        
        /**
         * This single nullable serializer instance is shared by `read` and the public constructor,
         * so both build the call with the same reply serializer.
         */
        private val __DiffFoldingDescriptionReplyNullableSerializer = DiffFoldingDescriptionReply.nullable()
    }
    //fields
    val settings: IOptProperty<TextDiffSettings> get() = _settings
    val getFoldingDescription: RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?> get() = _getFoldingDescription
    val state: IOptProperty<TwoSideState> get() = _state
    //initializer
    init {
        // These flags are set in `init` rather than at each construction site, so instances built
        // by `read`, by the public constructor or by cloning all carry them.
        _settings.optimizeNested = true
        _state.optimizeNested = true
        _getFoldingDescription.async = true
        
        // The string names are the keys under which each child is bound. The registration order
        // matches the serialization order and the order used by `print`.
        bindableChildren.add("content1" to content1)
        bindableChildren.add("content2" to content2)
        bindableChildren.add("settings" to _settings)
        bindableChildren.add("getFoldingDescription" to _getFoldingDescription)
        bindableChildren.add("state" to _state)
    }
    
    //secondary constructor
    constructor(
        content1: DiffViewerContentModel,
        content2: DiffViewerContentModel
    ) : this(
        content1,
        content2,
        RdOptionalProperty<TextDiffSettings>(TextDiffSettings),
        RdCall<DiffFoldingDescriptionRequest, DiffFoldingDescriptionReply?>(DiffFoldingDescriptionRequest, __DiffFoldingDescriptionReplyNullableSerializer),
        RdOptionalProperty<TwoSideState>(TwoSideState)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TwoSideDiffViewerModel (")
        printer.indent {
            print("content1 = "); content1.print(printer); println()
            print("content2 = "); content2.print(printer); println()
            print("settings = "); _settings.print(printer); println()
            print("getFoldingDescription = "); _getFoldingDescription.print(printer); println()
            print("state = "); _state.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TwoSideDiffViewerModel   {
        // Cloning goes through the primary constructor, so `init` re-registers the cloned
        // children. No `withId` call is made here, unlike in `read`.
        return TwoSideDiffViewerModel(
            content1.deepClonePolymorphic(),
            content2.deepClonePolymorphic(),
            _settings.deepClonePolymorphic(),
            _getFoldingDescription.deepClonePolymorphic(),
            _state.deepClonePolymorphic()
        )
    }
}
