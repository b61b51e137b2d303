/*
 * Defines a bindable reactive model of a type hierarchy tree that is shared over the rd protocol.
 * The companion marshaller reads and writes an id, the fixed supportedViews array and eight
 * reactive children in one fixed order. Both directions then attach a serialization context whose
 * intern roots are scoped to this object. Properties hold the base type name, container info, the
 * observed view, a solution filter flag and a refreshing flag, and two signals carry refresh and
 * view-build requests. A map keyed by view style holds the built views, and public getters expose
 * the private members through their interface types.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readArray
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.withInternRootsHere
import com.jetbrains.rd.framework.writeArray
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come either from the one-argument constructor,
 * which starts every member from defaults, or from the marshaller's read, which restores them from
 * a buffer. supportedViews is a plain array rather than a reactive member, so it is written once
 * with the object and is never updated through binding.
 */
class RdTypeHierarchyTree private constructor(
    val supportedViews: Array<TypeHierarchyViewStyle>,
    private val _baseTypeName: RdProperty<String>,
    private val _baseTypeContainerInfo: RdProperty<String>,
    private val _viewToObserveChanges: RdProperty<TypeHierarchyViewStyle?>,
    private val _isShowingElementsFromThisSolution: RdProperty<Boolean>,
    private val _refresh: RdSignal<Unit>,
    private val _isRefreshing: RdProperty<Boolean>,
    private val _views: RdMap<TypeHierarchyViewStyle, RdTypeHierarchyTreeView>,
    private val _buildView: RdSignal<RdTypeHierarchyTreeBuildViewArgs>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTree> {
        override val _type: KClass<RdTypeHierarchyTree> = RdTypeHierarchyTree::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTree  {
            // read must consume fields in exactly the order write emits them: the id, then
            // supportedViews, then the eight children from baseTypeName to buildView. Reordering
            // either side desynchronizes the stream for every field that follows.
            val _id = RdId.read(buffer)
            val supportedViews = buffer.readArray { buffer.readEnum<TypeHierarchyViewStyle>() }
            val _baseTypeName = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _baseTypeContainerInfo = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // The nullable wrapper lets viewToObserveChanges carry null, which is also the default
            // set by the secondary constructor.
            val _viewToObserveChanges = RdProperty.read(ctx, buffer, typeHierarchyViewStyleNullableSerializer)
            val _isShowingElementsFromThisSolution = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _refresh = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _isRefreshing = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Map keys are marshalled with TypeHierarchyViewStyle.marshaller, and values use the
            // companion marshaller of RdTypeHierarchyTreeView.
            val _views = RdMap.read(ctx, buffer, TypeHierarchyViewStyle.marshaller, RdTypeHierarchyTreeView)
            val _buildView = RdSignal.read(ctx, buffer, RdTypeHierarchyTreeBuildViewArgs)
            val res = RdTypeHierarchyTree(
                supportedViews, _baseTypeName, _baseTypeContainerInfo, _viewToObserveChanges, _isShowingElementsFromThisSolution, _refresh, _isRefreshing, _views, _buildView
            )
            // Giving the new object the id read from the buffer keeps its identity equal to the
            // one the writer sent.
            res.withId(_id)
            // This assignment is what makes serializationContext usable, since the getter throws
            // while the field is null. The string names the intern scope, which is rooted at this
            // object.
            res.mySerializationContext = ctx.withInternRootsHere(res, "TypeHierarchyInternScope")
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTree)  {
            // write mirrors read field for field, so any new member has to be added at the same
            // position in both methods.
            value.rdid.write(buffer)
            buffer.writeArray(value.supportedViews) { buffer.writeEnum(it) }
            RdProperty.write(ctx, buffer, value._baseTypeName)
            RdProperty.write(ctx, buffer, value._baseTypeContainerInfo)
            RdProperty.write(ctx, buffer, value._viewToObserveChanges)
            RdProperty.write(ctx, buffer, value._isShowingElementsFromThisSolution)
            RdSignal.write(ctx, buffer, value._refresh)
            RdProperty.write(ctx, buffer, value._isRefreshing)
            RdMap.write(ctx, buffer, value._views)
            RdSignal.write(ctx, buffer, value._buildView)
            // The writer also gets its context set here, so an object created locally becomes
            // usable for interned serialization once it has been written.
            value.mySerializationContext = ctx.withInternRootsHere(value, "TypeHierarchyInternScope")
        }
        
        
        /**
         * Kept in the companion so that read and the secondary constructor share one nullable
         * marshaller for the view style.
         */
        private val typeHierarchyViewStyleNullableSerializer = TypeHierarchyViewStyle.marshaller.nullable()
    }
    //fields
    val baseTypeName: IProperty<String> get() = _baseTypeName
    val baseTypeContainerInfo: IProperty<String> get() = _baseTypeContainerInfo
    val viewToObserveChanges: IProperty<TypeHierarchyViewStyle?> get() = _viewToObserveChanges
    val isShowingElementsFromThisSolution: IProperty<Boolean> get() = _isShowingElementsFromThisSolution
    val refresh: ISignal<Unit> get() = _refresh
    val isRefreshing: IProperty<Boolean> get() = _isRefreshing
    val views: IMutableViewableMap<TypeHierarchyViewStyle, RdTypeHierarchyTreeView> get() = _views
    val buildView: ISignal<RdTypeHierarchyTreeBuildViewArgs> get() = _buildView
    
    // Set when the tree is read or written, with the intern roots of this scope
    private var mySerializationContext: SerializationCtx? = null
    /**
     * Accessing this before the object has gone through the marshaller's read or write throws
     * IllegalStateException, and the message includes location.
     */
    override val serializationContext: SerializationCtx
        get() = mySerializationContext ?: throw IllegalStateException("Attempting to get serialization context too soon for $location")
    //initializer
    init {
        // Only the five properties get optimizeNested; the two signals and the map are left as
        // they are.
        _baseTypeName.optimizeNested = true
        _baseTypeContainerInfo.optimizeNested = true
        _viewToObserveChanges.optimizeNested = true
        _isShowingElementsFromThisSolution.optimizeNested = true
        _isRefreshing.optimizeNested = true
    }
    
    init {
        // Each child is registered under its name so that it binds together with this object, and
        // the name pairs with the member it exposes.
        bindableChildren.add("baseTypeName" to _baseTypeName)
        bindableChildren.add("baseTypeContainerInfo" to _baseTypeContainerInfo)
        bindableChildren.add("viewToObserveChanges" to _viewToObserveChanges)
        bindableChildren.add("isShowingElementsFromThisSolution" to _isShowingElementsFromThisSolution)
        bindableChildren.add("refresh" to _refresh)
        bindableChildren.add("isRefreshing" to _isRefreshing)
        bindableChildren.add("views" to _views)
        bindableChildren.add("buildView" to _buildView)
    }
    
    //secondary constructor
    constructor(
        supportedViews: Array<TypeHierarchyViewStyle>
    ) : this(
        supportedViews,
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<String>("", FrameworkMarshallers.String),
        RdProperty<TypeHierarchyViewStyle?>(null, typeHierarchyViewStyleNullableSerializer),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdMap<TypeHierarchyViewStyle, RdTypeHierarchyTreeView>(TypeHierarchyViewStyle.marshaller, RdTypeHierarchyTreeView),
        RdSignal<RdTypeHierarchyTreeBuildViewArgs>(RdTypeHierarchyTreeBuildViewArgs)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output opens with the type name, prints each member as "name = value" on its own
        // indented line, and closes with ")".
        printer.println("RdTypeHierarchyTree (")
        printer.indent {
            print("supportedViews = "); supportedViews.print(printer); println()
            print("baseTypeName = "); _baseTypeName.print(printer); println()
            print("baseTypeContainerInfo = "); _baseTypeContainerInfo.print(printer); println()
            print("viewToObserveChanges = "); _viewToObserveChanges.print(printer); println()
            print("isShowingElementsFromThisSolution = "); _isShowingElementsFromThisSolution.print(printer); println()
            print("refresh = "); _refresh.print(printer); println()
            print("isRefreshing = "); _isRefreshing.print(printer); println()
            print("views = "); _views.print(printer); println()
            print("buildView = "); _buildView.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdTypeHierarchyTree   {
        // Every reactive child is copied with deepClonePolymorphic, but the same supportedViews
        // array is passed on, so the clone shares it. No id or serialization context is set here,
        // so serializationContext throws on the clone until the clone is read or written.
        return RdTypeHierarchyTree(
            supportedViews,
            _baseTypeName.deepClonePolymorphic(),
            _baseTypeContainerInfo.deepClonePolymorphic(),
            _viewToObserveChanges.deepClonePolymorphic(),
            _isShowingElementsFromThisSolution.deepClonePolymorphic(),
            _refresh.deepClonePolymorphic(),
            _isRefreshing.deepClonePolymorphic(),
            _views.deepClonePolymorphic(),
            _buildView.deepClonePolymorphic()
        )
    }
}
