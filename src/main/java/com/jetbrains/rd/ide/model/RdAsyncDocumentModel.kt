/*
 * Bundles five reactive endpoints for asynchronous document syncing into one bindable model:
 * signals carrying request lists, response lists, backend patches and the last document version,
 * plus a call from text control ids to an optional patch. The companion marshaller writes the
 * model's id and then each endpoint in a fixed order, and read rebuilds them in that order and
 * reattaches the id. The init block registers every endpoint as a named bindable child, so binding
 * the model binds all five. The public constructor creates fresh endpoints with the companion
 * serializers, and deepClone copies each endpoint into a new instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The constructor is private, so instances come only from read, the public no-argument constructor
 * or deepClone. The endpoints are exposed below through read-only properties.
 */
class RdAsyncDocumentModel private constructor(
    private val _requests: RdSignal<List<RdRequest>>,
    private val _responses: RdSignal<List<RdResponse>>,
    private val _backendPatches: RdSignal<RdPatch>,
    private val _lastDocumentVersion: RdSignal<LastDocumentVersion>,
    private val _getEditorStates: RdCall<List<TextControlId>, RdPatch?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdAsyncDocumentModel> {
        override val _type: KClass<RdAsyncDocumentModel> = RdAsyncDocumentModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAsyncDocumentModel  {
            // The id comes first, matching write at 96. withId at 92 gives the rebuilt model that
            // same id, so both sides refer to one entity.
            val _id = RdId.read(buffer)
            val _requests = RdSignal.read(ctx, buffer, __RdRequestListSerializer)
            val _responses = RdSignal.read(ctx, buffer, __RdResponseListSerializer)
            val _backendPatches = RdSignal.read(ctx, buffer, RdPatch)
            val _lastDocumentVersion = RdSignal.read(ctx, buffer, LastDocumentVersion)
            // The call needs two serializers: one for its argument, a list of text control ids,
            // and one for its result, a patch that may be null.
            val _getEditorStates = RdCall.read(ctx, buffer, __TextControlIdListSerializer, __RdPatchNullableSerializer)
            return RdAsyncDocumentModel(_requests, _responses, _backendPatches, _lastDocumentVersion, _getEditorStates).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAsyncDocumentModel)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._requests)
            RdSignal.write(ctx, buffer, value._responses)
            RdSignal.write(ctx, buffer, value._backendPatches)
            RdSignal.write(ctx, buffer, value._lastDocumentVersion)
            RdCall.write(ctx, buffer, value._getEditorStates)
        }
        
        /**
         * The RdRequest and RdResponse element serializers are wrapped in AbstractPolymorphic
         * before being lifted to list serializers.
         */
        private val __RdRequestListSerializer = AbstractPolymorphic(RdRequest).list()
        private val __RdResponseListSerializer = AbstractPolymorphic(RdResponse).list()
        private val __TextControlIdListSerializer = TextControlId.list()
        /**
         * Making the result nullable lets getEditorStates reply with no patch at all.
         */
        private val __RdPatchNullableSerializer = RdPatch.nullable()
    }
    //fields
    val requests: ISignal<List<RdRequest>> get() = _requests
    val responses: ISignal<List<RdResponse>> get() = _responses
    val backendPatches: ISignal<RdPatch> get() = _backendPatches
    val lastDocumentVersion: ISignal<LastDocumentVersion> get() = _lastDocumentVersion
    /**
     * Unlike the signals, which are exposed only as ISignal, this is exposed as the concrete
     * RdCall.
     */
    val getEditorStates: RdCall<List<TextControlId>, RdPatch?> get() = _getEditorStates
    //initializer
    init {
        // The async flag is set in init, before any binding can happen, so it is already in place
        // when the call is first bound.
        _getEditorStates.async = true
        
        // Each registration pairs a name with an endpoint, so binding this model binds every
        // endpoint under its name.
        bindableChildren.add("requests" to _requests)
        bindableChildren.add("responses" to _responses)
        bindableChildren.add("backendPatches" to _backendPatches)
        bindableChildren.add("lastDocumentVersion" to _lastDocumentVersion)
        bindableChildren.add("getEditorStates" to _getEditorStates)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdSignal(__RdRequestListSerializer),
        RdSignal(__RdResponseListSerializer),
        RdSignal(RdPatch),
        RdSignal(LastDocumentVersion),
        RdCall(__TextControlIdListSerializer, __RdPatchNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdAsyncDocumentModel (")
        printer.indent {
            // The printer reads the private endpoints directly and prints each one on its own
            // indented line.
            print("requests = "); _requests.print(printer); println()
            print("responses = "); _responses.print(printer); println()
            print("backendPatches = "); _backendPatches.print(printer); println()
            print("lastDocumentVersion = "); _lastDocumentVersion.print(printer); println()
            print("getEditorStates = "); _getEditorStates.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdAsyncDocumentModel   {
        // Each endpoint is deep-cloned and passed through the private constructor without withId.
        // The copy therefore gets no id from this method, and its init block registers the cloned
        // endpoints as children again.
        return RdAsyncDocumentModel(
            _requests.deepClonePolymorphic(),
            _responses.deepClonePolymorphic(),
            _backendPatches.deepClonePolymorphic(),
            _lastDocumentVersion.deepClonePolymorphic(),
            _getEditorStates.deepClonePolymorphic()
        )
    }
}
