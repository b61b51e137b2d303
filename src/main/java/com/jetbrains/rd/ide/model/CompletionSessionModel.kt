/*
 * Defines a bindable protocol model for one completion session, made of four signals, two optional
 * properties and three calls, each registered under a fixed child name. The companion marshaller
 * writes the model's RdId and then each member in a fixed order, and read takes them back in that
 * same order before re-attaching the id, so the two sequences must change together. The init
 * blocks tune the members and register them as children, so binding the model also binds every
 * member. Public getters expose the members through narrower interfaces, and print and deepClone
 * walk the same nine members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.interned
import com.jetbrains.rd.framework.nullable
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

/**
 * The primary constructor is private and takes members that are already built: the no-argument
 * constructor, read and deepClone are the only callers shown.
 */
class CompletionSessionModel private constructor(
    private val _completionItems: RdSignal<CompletionList>,
    private val _isSoft: RdSignal<FocusBehaviour>,
    private val _readyToReceiveItems: RdOptionalProperty<Boolean>,
    private val _sessionState: RdSignal<SessionState>,
    private val _refreshFrontend: RdSignal<String>,
    private val _complete: RdCall<CompleteData?, Boolean>,
    private val _updatePresentation: RdCall<ItemsToUpdate, ToUpdate>,
    private val _getSummaryInfoById: RdCall<Int, LookupSummaryInfo?>,
    private val _currentSelectedItem: RdOptionalProperty<CompletionItem>
) : RdBindableBase() {
    //constructor
    init {
        // Only the two optional properties get optimizeNested; the signals and calls are left as
        // the framework creates them.
        _readyToReceiveItems.optimizeNested = true
        _currentSelectedItem.optimizeNested = true
        // Four members are marked async, three of them the signals exposed as IAsyncSignal below;
        // refreshFrontend, the three calls and currentSelectedItem are not marked here.
        _completionItems.async = true
        _isSoft.async = true
        _readyToReceiveItems.async = true
        _sessionState.async = true
    }
    
    //initializer
    init {
        // Each member is registered under the same name as its getter, so binding this model binds
        // all nine; a member left out of this list would not be bound along with the model.
        bindableChildren.add("completionItems" to _completionItems)
        bindableChildren.add("isSoft" to _isSoft)
        bindableChildren.add("readyToReceiveItems" to _readyToReceiveItems)
        bindableChildren.add("sessionState" to _sessionState)
        bindableChildren.add("refreshFrontend" to _refreshFrontend)
        bindableChildren.add("complete" to _complete)
        bindableChildren.add("updatePresentation" to _updatePresentation)
        bindableChildren.add("getSummaryInfoById" to _getSummaryInfoById)
        bindableChildren.add("currentSelectedItem" to _currentSelectedItem)
    }
    
    //secondary constructor
    constructor() : this(
        RdSignal<CompletionList>(CompletionList),
        RdSignal<FocusBehaviour>(FocusBehaviour.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<SessionState>(SessionState.marshaller),
        RdSignal<String>(__StringInternedAtProtocolSerializer),
        RdCall<CompleteData?, Boolean>(__CompleteDataNullableSerializer, FrameworkMarshallers.Bool),
        RdCall<ItemsToUpdate, ToUpdate>(ItemsToUpdate, ToUpdate),
        RdCall<Int, LookupSummaryInfo?>(FrameworkMarshallers.Int, __LookupSummaryInfoNullableSerializer),
        RdOptionalProperty<CompletionItem>(CompletionItem)
    )
    
    //companion
    
    companion object : IMarshaller<CompletionSessionModel> {
        // The type token lets the framework match this marshaller to CompletionSessionModel
        // values.
        override val _type: KClass<CompletionSessionModel> = CompletionSessionModel::class
        
        // Strings for refreshFrontend are interned in the scope named "Protocol", so a repeated
        // string can travel as a short reference instead of its full text.
        private val __StringInternedAtProtocolSerializer: ISerializer<String> = FrameworkMarshallers.String.interned("Protocol")
        // The nullable wrapper lets complete be invoked with a null CompleteData argument.
        private val __CompleteDataNullableSerializer: ISerializer<CompleteData?> = CompleteData.nullable()
        // The nullable wrapper lets getSummaryInfoById answer null for an id that has no summary.
        private val __LookupSummaryInfoNullableSerializer: ISerializer<LookupSummaryInfo?> = LookupSummaryInfo.nullable()
        
        // withId returns the base bindable type, so its result has to be cast back to
        // CompletionSessionModel.
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionSessionModel  {
            // The id comes first because write emits value.rdid before any member.
            val _id = RdId.read(buffer)
            // The members are read in exactly the order write emits them; swapping two lines here
            // without swapping them in write would decode each one with the wrong serializer.
            val _completionItems = RdSignal.read(ctx, buffer, CompletionList)
            val _isSoft = RdSignal.read(ctx, buffer, FocusBehaviour.marshaller)
            val _readyToReceiveItems = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _sessionState = RdSignal.read(ctx, buffer, SessionState.marshaller)
            val _refreshFrontend = RdSignal.read(ctx, buffer, __StringInternedAtProtocolSerializer)
            val _complete = RdCall.read(ctx, buffer, __CompleteDataNullableSerializer, FrameworkMarshallers.Bool)
            val _updatePresentation = RdCall.read(ctx, buffer, ItemsToUpdate, ToUpdate)
            val _getSummaryInfoById = RdCall.read(ctx, buffer, FrameworkMarshallers.Int, __LookupSummaryInfoNullableSerializer)
            val _currentSelectedItem = RdOptionalProperty.read(ctx, buffer, CompletionItem)
            // The rebuilt model gets the id from the buffer, so both sides of the protocol refer
            // to it by the same RdId.
            return CompletionSessionModel(_completionItems, _isSoft, _readyToReceiveItems, _sessionState, _refreshFrontend, _complete, _updatePresentation, _getSummaryInfoById, _currentSelectedItem).withId(_id) as CompletionSessionModel
        }
        
        // Writes the id, then the nine members in the order read expects them.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionSessionModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._completionItems)
            RdSignal.write(ctx, buffer, value._isSoft)
            RdOptionalProperty.write(ctx, buffer, value._readyToReceiveItems)
            RdSignal.write(ctx, buffer, value._sessionState)
            RdSignal.write(ctx, buffer, value._refreshFrontend)
            RdCall.write(ctx, buffer, value._complete)
            RdCall.write(ctx, buffer, value._updatePresentation)
            RdCall.write(ctx, buffer, value._getSummaryInfoById)
            RdOptionalProperty.write(ctx, buffer, value._currentSelectedItem)
        }
        
        
    }
    //fields
    val completionItems: IAsyncSignal<CompletionList> get() = _completionItems
    /**
     * The calls below are exposed as RdCall itself, while signals and properties are exposed only
     * through their reactive interfaces.
     */
    val isSoft: IAsyncSignal<FocusBehaviour> get() = _isSoft
    val readyToReceiveItems: IOptProperty<Boolean> get() = _readyToReceiveItems
    val sessionState: IAsyncSignal<SessionState> get() = _sessionState
    val refreshFrontend: ISignal<String> get() = _refreshFrontend
    val complete: RdCall<CompleteData?, Boolean> get() = _complete
    val updatePresentation: RdCall<ItemsToUpdate, ToUpdate> get() = _updatePresentation
    val getSummaryInfoById: RdCall<Int, LookupSummaryInfo?> get() = _getSummaryInfoById
    val currentSelectedItem: IOptProperty<CompletionItem> get() = _currentSelectedItem
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each member on its own indented line inside "CompletionSessionModel ( ... )".
        printer.println("CompletionSessionModel (")
        printer.indent {
            print("completionItems = "); _completionItems.print(printer); println()
            print("isSoft = "); _isSoft.print(printer); println()
            print("readyToReceiveItems = "); _readyToReceiveItems.print(printer); println()
            print("sessionState = "); _sessionState.print(printer); println()
            print("refreshFrontend = "); _refreshFrontend.print(printer); println()
            print("complete = "); _complete.print(printer); println()
            print("updatePresentation = "); _updatePresentation.print(printer); println()
            print("getSummaryInfoById = "); _getSummaryInfoById.print(printer); println()
            print("currentSelectedItem = "); _currentSelectedItem.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionSessionModel  {
        // The copy is built through the private constructor without withId, so it does not take
        // this model's id; each member is cloned on its own.
        return CompletionSessionModel(_completionItems.deepClonePolymorphic(), _isSoft.deepClonePolymorphic(), _readyToReceiveItems.deepClonePolymorphic(), _sessionState.deepClonePolymorphic(), _refreshFrontend.deepClonePolymorphic(), _complete.deepClonePolymorphic(), _updatePresentation.deepClonePolymorphic(), _getSummaryInfoById.deepClonePolymorphic(), _currentSelectedItem.deepClonePolymorphic())
    }
}
