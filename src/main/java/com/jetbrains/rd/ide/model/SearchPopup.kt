/*
 * Describes a search popup as a bindable node that pairs a GotoKey with four reactive channels: a
 * signal of executed items, an optional input property, a signal carrying result lists, and a call
 * that takes no argument and answers with an Int. The companion marshaller writes the node's id,
 * then the key polymorphically, then each channel in a fixed order, and reads them back in that
 * same order. Init blocks set async behaviour on the input and the results signal, and register
 * all four channels as named children so they bind together with the popup.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SearchPopup private constructor(
      val currentPopupKey: GotoKey
    , private val _itemExecutedSignal: RdSignal<SearchItemData>
    , private val _input: RdOptionalProperty<GotoInput>
    , private val _getItemsTask: RdSignal<GotoResultList>
    , private val _createUsagesSession: RdCall<Unit, Int>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<SearchPopup> {
        override val _type: KClass<SearchPopup> = SearchPopup::class
        
        /**
         * Reads fields in exactly the order write emits them: id, key, then the four channels.
         * Reordering either side misaligns every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SearchPopup  {
            val _id = RdId.read(buffer)
            // The serializers pick the concrete GotoKey subtype from what was written, and the
            // cast throws if the value read is not a GotoKey.
            val currentPopupKey = ctx.serializers.readPolymorphic(ctx, buffer, GotoKey.Companion) as GotoKey
            val _itemExecutedSignal = RdSignal.read(ctx, buffer, SearchItemData.Companion)
            val _input = RdOptionalProperty.read(ctx, buffer, GotoInput.Companion)
            val _getItemsTask = RdSignal.read(ctx, buffer, GotoResultList.Companion)
            // Void marshals the Unit request and Int marshals the response, matching the
            // marshallers the secondary constructor passes.
            val _createUsagesSession = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Int)
            val res = SearchPopup(currentPopupKey, _itemExecutedSignal, _input, _getItemsTask, _createUsagesSession)
            // Attaching the id that was read first lets this instance keep the identity it was
            // written with.
            return res.withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SearchPopup) {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.currentPopupKey)
            RdSignal.write(ctx, buffer, value._itemExecutedSignal)
            RdOptionalProperty.write(ctx, buffer, value._input)
            RdSignal.write(ctx, buffer, value._getItemsTask)
            RdCall.write(ctx, buffer, value._createUsagesSession)
        }
        
        
    }
    //fields
    val itemExecutedSignal: ISignal<SearchItemData> get() = _itemExecutedSignal
    val input: IOptProperty<GotoInput> get() = _input
    val getItemsTask: IAsyncSignal<GotoResultList> get() = _getItemsTask
    val createUsagesSession: RdCall<Unit, Int> get() = _createUsagesSession
    //initializer
    init {
        // Input and the results signal are flagged async during construction, so the flags are in
        // place before the node can be bound.
        _input.optimizeNested = true
        _input.async = true
        _getItemsTask.async = true
    }
    
    /**
     * Each channel is added under its name to bindableChildren so it is bound along with this
     * node. A channel left out here would stay unbound.
     */
    init {
        bindableChildren.add("itemExecutedSignal" to _itemExecutedSignal)
        bindableChildren.add("input" to _input)
        bindableChildren.add("getItemsTask" to _getItemsTask)
        bindableChildren.add("createUsagesSession" to _createUsagesSession)
    }
    
    //secondary constructor
    constructor(
        currentPopupKey: GotoKey
    ) : this(
        currentPopupKey,
        RdSignal<SearchItemData>(SearchItemData),
        RdOptionalProperty<GotoInput>(GotoInput),
        RdSignal<GotoResultList>(GotoResultList),
        RdCall<Unit, Int>(FrameworkMarshallers.Void, FrameworkMarshallers.Int)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SearchPopup (")
        printer.indent {
            print("currentPopupKey = "); currentPopupKey.print(printer); println()
            print("itemExecutedSignal = "); _itemExecutedSignal.print(printer); println()
            print("input = "); _input.print(printer); println()
            print("getItemsTask = "); _getItemsTask.print(printer); println()
            print("createUsagesSession = "); _createUsagesSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SearchPopup   {
        // The key is passed by reference while each channel is cloned. Unlike read, no id is
        // attached to the copy.
        return SearchPopup(
            currentPopupKey,
            _itemExecutedSignal.deepClonePolymorphic(),
            _input.deepClonePolymorphic(),
            _getItemsTask.deepClonePolymorphic(),
            _createUsagesSession.deepClonePolymorphic()
        )
    }
}
