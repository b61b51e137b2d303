/*
 * Defines a diff-chain editor model that is kept in sync with the other side of an rd protocol:
 * the `FileEditorModel` base supplies the provider, name and component lists, and this type adds
 * the current viewer, previous/next flags, previous/next calls and an index. The companion
 * marshaller writes the inherited members and then its own in one fixed order, and `read` rebuilds
 * an instance through the private constructor by consuming them in the same order. The public
 * constructor starts every member empty. The init blocks register the six added members as
 * bindable children so they bind along with the model.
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
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The constructor takes members that are already built, so `read` and `deepClone` can hand in
 * deserialized or cloned ones. The first six belong to this class and the last four are passed to
 * the base.
 */
class DiffRequestChainEditorModel private constructor(
    private val _viewer: RdOptionalProperty<DiffViewerModel>,
    private val _hasPrev: RdOptionalProperty<Boolean>,
    private val _hasNext: RdOptionalProperty<Boolean>,
    private val _goPrev: RdCall<Unit, Unit>,
    private val _goNext: RdCall<Unit, Unit>,
    private val _index: RdOptionalProperty<Int>,
    provider: FileEditorProviderModel,
    _name: RdOptionalProperty<String>,
    _topComponents: RdList<BeControl>,
    _bottomComponents: RdList<BeControl>
) : FileEditorModel(
    provider,
    _name,
    _topComponents,
    _bottomComponents
)
{
    //companion
    
    companion object : IMarshaller<DiffRequestChainEditorModel> {
        override val _type: KClass<DiffRequestChainEditorModel> = DiffRequestChainEditorModel::class
        
        /**
         * The buffer holds no field tags, so each read takes whatever the matching `write` put at
         * that position. Reordering any one line without changing `write` to match would misparse
         * every field after it.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffRequestChainEditorModel  {
            // The id comes first and is put back with `withId`, so the rebuilt object keeps the
            // sender's `rdid` and does not get a fresh one.
            val _id = RdId.read(buffer)
            val provider_ = FileEditorProviderModel.read(ctx, buffer)
            val _name = RdOptionalProperty.read(ctx, buffer, __StringSerializer)
            val _topComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            val _bottomComponents = RdList.read(ctx, buffer, AbstractPolymorphic(BeControl))
            // `AbstractPolymorphic` is used because `DiffViewerModel` is abstract: the concrete
            // subtype is resolved during deserialization, and the `DiffViewerModel` companion
            // handles ids that the receiver does not know.
            val _viewer = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(DiffViewerModel))
            val _hasPrev = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _hasNext = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // `Void` is used for both the request and the response, so these calls carry no data
            // and only signal a move to the previous or next request.
            val _goPrev = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Void)
            val _goNext = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Void)
            val _index = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            return DiffRequestChainEditorModel(_viewer, _hasPrev, _hasNext, _goPrev, _goNext, _index, provider_, _name, _topComponents, _bottomComponents).withId(_id) as DiffRequestChainEditorModel
        }
        
        /**
         * The order here must match `read`: the id, then the base members, then this class's
         * members.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffRequestChainEditorModel)  {
            value.rdid.write(buffer)
            FileEditorProviderModel.write(ctx, buffer, value.provider)
            RdOptionalProperty.write(ctx, buffer, value._name)
            RdList.write(ctx, buffer, value._topComponents)
            RdList.write(ctx, buffer, value._bottomComponents)
            RdOptionalProperty.write(ctx, buffer, value._viewer)
            RdOptionalProperty.write(ctx, buffer, value._hasPrev)
            RdOptionalProperty.write(ctx, buffer, value._hasNext)
            RdCall.write(ctx, buffer, value._goPrev)
            RdCall.write(ctx, buffer, value._goNext)
            RdOptionalProperty.write(ctx, buffer, value._index)
        }
        
        private val __StringSerializer: UniversalMarshaller<String> = FrameworkMarshallers.String
    }
    
    
    //secondary constructor
    constructor(
        provider: FileEditorProviderModel
    ) : this(
        RdOptionalProperty<DiffViewerModel>(AbstractPolymorphic(DiffViewerModel)),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        provider,
        RdOptionalProperty<String>(__StringSerializer),
        RdList<BeControl>(AbstractPolymorphic(BeControl)),
        RdList<BeControl>(AbstractPolymorphic(BeControl))
    )
    
    //initializer
    init {
        // `optimizeNested` is turned on only for the properties that hold plain Boolean or Int
        // values. It is not set on `viewer`, whose value is itself a bindable model, or on the
        // calls.
        _hasPrev.optimizeNested = true
        _hasNext.optimizeNested = true
        _index.optimizeNested = true
    }
    
    init {
        // Only the six members declared in this class are registered here. The names given are the
        // keys under which each member is bound.
        bindableChildren.add("viewer" to _viewer)
        bindableChildren.add("hasPrev" to _hasPrev)
        bindableChildren.add("hasNext" to _hasNext)
        bindableChildren.add("goPrev" to _goPrev)
        bindableChildren.add("goNext" to _goNext)
        bindableChildren.add("index" to _index)
    }
    
    //fields
    val viewer: IOptProperty<DiffViewerModel> get() = _viewer
    /**
     * These getters expose the backing members through the property interface type, while the
     * calls keep their concrete `RdCall` type.
     */
    val hasPrev: IOptProperty<Boolean> get() = _hasPrev
    val hasNext: IOptProperty<Boolean> get() = _hasNext
    val goPrev: RdCall<Unit, Unit> get() = _goPrev
    val goNext: RdCall<Unit, Unit> get() = _goNext
    val index: IOptProperty<Int> get() = _index

    //deepClone
    override fun deepClone(): DiffRequestChainEditorModel   {
        // The clone is built through the private constructor without `withId`, so it does not get
        // this instance's `rdid`.
        return DiffRequestChainEditorModel(
            _viewer.deepClonePolymorphic(),
            _hasPrev.deepClonePolymorphic(),
            _hasNext.deepClonePolymorphic(),
            _goPrev.deepClonePolymorphic(),
            _goNext.deepClonePolymorphic(),
            _index.deepClonePolymorphic(),
            provider.deepClonePolymorphic(),
            _name.deepClonePolymorphic(),
            _topComponents.deepClonePolymorphic(),
            _bottomComponents.deepClonePolymorphic()
        )
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Printing lists this class's own members before the inherited ones, which is the reverse
        // of the wire order used by `write`.
        printer.println("DiffRequestChainEditorModel (")
        printer.indent {
            print("viewer = "); _viewer.print(printer); println()
            print("hasPrev = "); _hasPrev.print(printer); println()
            print("hasNext = "); _hasNext.print(printer); println()
            print("goPrev = "); _goPrev.print(printer); println()
            print("goNext = "); _goNext.print(printer); println()
            print("index = "); _index.print(printer); println()
            print("provider = "); provider.print(printer); println()
            print("name = "); _name.print(printer); println()
            print("topComponents = "); _topComponents.print(printer); println()
            print("bottomComponents = "); _bottomComponents.print(printer); println()
        }
        printer.print(")")
    }
}
