/*
 * Describes a session model that is shared over the rd protocol and holds a fixed data context,
 * completion and popup ids, and four reactive members: a nullable text property, a list of
 * elements, a one-shot search-done flag and a navigate signal. The companion marshaller reads and
 * writes these in one fixed order. The init blocks configure the reactive members and register
 * them as bindable children, so binding the model also binds them. The public constructor builds
 * empty members, while deserialization and deepClone pass in existing ones.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ImplementationViewSessionModel private constructor(
    val dataContext: List<RdDataConstant>?,
    private val _text: RdProperty<String?>,
    private val _items: RdList<ImplementationViewElementModel>,
    private val _searchDone: RdOptionalProperty<Unit>,
    private val _navigate: RdSignal<ImplementationViewNavigateToModel>,
    val completionId: Int?,
    val popupId: Int?
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<ImplementationViewSessionModel> {
        override val _type: KClass<ImplementationViewSessionModel> = ImplementationViewSessionModel::class
        
        /**
         * Shared by read and the public constructor, so the text property always uses the same
         * nullable-string encoding on both sides.
         */
        private val stringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * The field order here must mirror write exactly, because the buffer has no field tags and
         * a swapped pair would misread every later value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImplementationViewSessionModel {
            val id = RdId.read(buffer)
            // The outer readNullable handles an absent list, and each element is read
            // polymorphically, so the concrete subtype written by the other side is restored
            // through the registered serializers.
            val dataContext = buffer.readNullable { buffer.readList { ctx.serializers.readPolymorphic<RdDataConstant>(ctx, buffer, RdDataConstant) } }
            val _text = RdProperty.read(ctx, buffer, stringNullableSerializer)
            val _items = RdList.read(ctx, buffer, ImplementationViewElementModel)
            val _searchDone = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Void)
            val _navigate = RdSignal.read(ctx, buffer, ImplementationViewNavigateToModel)
            val completionId = buffer.readNullable { buffer.readInt()  }
            val popupId = buffer.readNullable { buffer.readInt()  }
            // The id read first is attached only after construction, so the rebuilt model keeps
            // the identity it had on the sending side.
            return ImplementationViewSessionModel(dataContext, _text, _items, _searchDone, _navigate, completionId, popupId).withId(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImplementationViewSessionModel) {
            value.rdid.write(buffer)
            // Writes a presence marker and then, only for a non-null list, each element with its
            // polymorphic type information.
            buffer.writeNullable(value.dataContext) { list -> buffer.writeList(list) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)  } }
            RdProperty.write(ctx, buffer, value._text)
            RdList.write(ctx, buffer, value._items)
            RdOptionalProperty.write(ctx, buffer, value._searchDone)
            RdSignal.write(ctx, buffer, value._navigate)
            // For null, only the absent marker is written, and read returns null without consuming
            // an int.
            buffer.writeNullable(value.completionId) { v -> buffer.writeInt(v)  }
            buffer.writeNullable(value.popupId) { v -> buffer.writeInt(v)  }
        }
        
        
    }
    //fields
    val text: IProperty<String?> get() = _text
    /**
     * Exposes the backing members through interface types, leaving the concrete rd classes
     * private.
     */
    val items: IMutableViewableList<ImplementationViewElementModel> get() = _items
    val searchDone: IOptProperty<Unit> get() = _searchDone
    val navigate: ISignal<ImplementationViewNavigateToModel> get() = _navigate
    //initializer
    init {
        // Only text, items and searchDone get this setting; the navigate signal is left unchanged.
        _text.optimizeNested = true
        _items.optimizeNested = true
        _searchDone.optimizeNested = true
    }
    
    init {
        // The same three members are marked async, and navigate is again left out.
        _text.async = true
        _items.async = true
        _searchDone.async = true
    }
    
    init {
        // Each child is registered under a name, including navigate, so all four take part when
        // this model is bound.
        bindableChildren.add("text" to _text)
        bindableChildren.add("items" to _items)
        bindableChildren.add("searchDone" to _searchDone)
        bindableChildren.add("navigate" to _navigate)
    }
    
    //constructor
    constructor(dataContext: List<RdDataConstant>?, completionId: Int?, popupId: Int?) : this(
        dataContext,
        RdProperty<String?>(null, stringNullableSerializer),
        RdList<ImplementationViewElementModel>(ImplementationViewElementModel),
        RdOptionalProperty<Unit>(FrameworkMarshallers.Void),
        RdSignal<ImplementationViewNavigateToModel>(ImplementationViewNavigateToModel),
        completionId,
        popupId
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Child values are printed inside an indented block, one per line, between the opening
        // line and the closing parenthesis.
        printer.println("ImplementationViewSessionModel (")
        printer.indent {
            print("dataContext = "); dataContext.print(printer); println()
            print("text = "); _text.print(printer); println()
            print("items = "); _items.print(printer); println()
            print("searchDone = "); _searchDone.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("completionId = "); completionId.print(printer); println()
            print("popupId = "); popupId.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ImplementationViewSessionModel   {
        // The reactive members are cloned, while dataContext and the two ids are passed to the
        // clone unchanged. No id is assigned here, so the clone does not carry this model's id.
        return ImplementationViewSessionModel(
            dataContext,
            _text.deepClonePolymorphic(),
            _items.deepClonePolymorphic(),
            _searchDone.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic(),
            completionId,
            popupId
        )
    }
}
