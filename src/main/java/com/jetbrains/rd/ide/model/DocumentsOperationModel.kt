/*
 * Declares a reactive model of document and editor operations, shared between two peers through
 * the rd framework's signals, calls, maps, lists and properties, plus two nested models. Its
 * companion marshaller reads and writes the model's id and then all twenty-one members in one
 * fixed sequence. Two init blocks flag some members and register every member as a named bindable
 * child. The no-arg constructor, deepClone and print visit the members in that same sequence, so
 * adding or moving a member means changing read, write, both constructors, deepClone, print and
 * the child list together.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Only read, deepClone and the no-arg constructor call this private constructor; the parameter
 * order is the order used on the wire.
 */
class DocumentsOperationModel private constructor(
    private val _navigateFromBackend: RdSignal<TextControlId>,
    private val _checkInternalState: RdSignal<FrontendTextControl>,
    private val _dumpBackendTextControls: RdCall<Boolean, String>,
    private val _documents: RdMap<RdDocumentId, RdDocumentModel>,
    private val _hostReleasedDocument: RdSignal<RdDocumentId>,
    private val _hostReleasedEditor: RdSignal<TextControlId>,
    private val _needRecover: RdSignal<RdDocumentId>,
    private val _activeClients: RdMap<String, RdDocumentId>,
    private val _committingTransaction: RdProperty<String?>,
    val commandProcessor: RdCommandProcessor,
    private val _saveAllEditorsAfterBackendSync: RdCall<Boolean, Boolean>,
    private val _saveFileAfterBackendSync: RdCall<String, Boolean>,
    private val _saveAll: RdCall<Boolean, Boolean>,
    private val _saveFiles: RdCall<List<String>, Boolean>,
    private val _releasingEditors: RdList<RdDocumentId>,
    private val _doNotStripFiles: RdMap<Int, String>,
    private val _afterDocumentInEditorSaved: RdSignal<String>,
    private val _isReady: RdProperty<Boolean>,
    private val _resetCompletionStatistics: RdSignal<Unit>,
    private val _typingSession: RdProperty<TypingSessionState?>,
    val synchronizationModel: RdAsyncDocumentModel
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<DocumentsOperationModel> {
        /**
         * Gives the runtime class this marshaller handles, so the framework can match values of
         * DocumentsOperationModel to it.
         */
        override val _type: KClass<DocumentsOperationModel> = DocumentsOperationModel::class
        
        /**
         * Read must take fields from the buffer in exactly the order write puts them there, since
         * nothing in the stream labels a field.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentsOperationModel  {
            // The id comes first because write emits value.rdid before any member; it is applied
            // to the new instance at the end of read.
            val id = RdId.read(buffer)
            val _navigateFromBackend = RdSignal.read(ctx, buffer, TextControlId)
            val _checkInternalState = RdSignal.read(ctx, buffer, FrontendTextControl)
            val _dumpBackendTextControls = RdCall.read(ctx, buffer, FrameworkMarshallers.Bool, FrameworkMarshallers.String)
            // Every RdDocumentId value, here as the map key, is wrapped in AbstractPolymorphic, so
            // each one is written through that wrapper; the values use the RdDocumentModel
            // marshaller directly.
            val _documents = RdMap.read(ctx, buffer, AbstractPolymorphic(RdDocumentId), RdDocumentModel)
            val _hostReleasedDocument = RdSignal.read(ctx, buffer, AbstractPolymorphic(RdDocumentId))
            val _hostReleasedEditor = RdSignal.read(ctx, buffer, TextControlId)
            val _needRecover = RdSignal.read(ctx, buffer, AbstractPolymorphic(RdDocumentId))
            val _activeClients = RdMap.read(ctx, buffer, FrameworkMarshallers.String, AbstractPolymorphic(RdDocumentId))
            // Uses the shared nullable string serializer from the companion, so a null transaction
            // name can cross the wire.
            val _committingTransaction = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            // Unlike the other members, commandProcessor is a public constructor value with no
            // private backing field, and its own marshaller reads it.
            val commandProcessor = RdCommandProcessor.read(ctx, buffer)
            val _saveAllEditorsAfterBackendSync = RdCall.read(ctx, buffer, FrameworkMarshallers.Bool, FrameworkMarshallers.Bool)
            val _saveFileAfterBackendSync = RdCall.read(ctx, buffer, FrameworkMarshallers.String, FrameworkMarshallers.Bool)
            val _saveAll = RdCall.read(ctx, buffer, FrameworkMarshallers.Bool, FrameworkMarshallers.Bool)
            val _saveFiles = RdCall.read(ctx, buffer, __StringListSerializer, FrameworkMarshallers.Bool)
            val _releasingEditors = RdList.read(ctx, buffer, AbstractPolymorphic(RdDocumentId))
            val _doNotStripFiles = RdMap.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.String)
            val _afterDocumentInEditorSaved = RdSignal.read(ctx, buffer, FrameworkMarshallers.String)
            val _isReady = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // FrameworkMarshallers.Void carries a Unit payload, so this signal sends only the fact
            // that it fired.
            val _resetCompletionStatistics = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _typingSession = RdProperty.read(ctx, buffer, __TypingSessionStateNullableSerializer)
            // The nested model is read last, matching write, which also emits it last.
            val synchronizationModel = RdAsyncDocumentModel.read(ctx, buffer)
            // The arguments are positional and must follow the constructor order; withId(id) gives
            // the new model the id read at the start of this method.
            return DocumentsOperationModel(_navigateFromBackend, _checkInternalState, _dumpBackendTextControls, _documents, _hostReleasedDocument, _hostReleasedEditor, _needRecover, _activeClients, _committingTransaction, commandProcessor, _saveAllEditorsAfterBackendSync, _saveFileAfterBackendSync, _saveAll, _saveFiles, _releasingEditors, _doNotStripFiles, _afterDocumentInEditorSaved, _isReady, _resetCompletionStatistics, _typingSession, synchronizationModel).withId(id)
        }
        
        
        /**
         * Writes the id, then each member in the order read expects; a mismatch shifts every later
         * field and breaks the read.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentsOperationModel)  {
            // The model's own id goes first so the peer can attach the rebuilt instance to the
            // same identity.
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._navigateFromBackend)
            RdSignal.write(ctx, buffer, value._checkInternalState)
            RdCall.write(ctx, buffer, value._dumpBackendTextControls)
            RdMap.write(ctx, buffer, value._documents)
            RdSignal.write(ctx, buffer, value._hostReleasedDocument)
            RdSignal.write(ctx, buffer, value._hostReleasedEditor)
            RdSignal.write(ctx, buffer, value._needRecover)
            RdMap.write(ctx, buffer, value._activeClients)
            RdProperty.write(ctx, buffer, value._committingTransaction)
            // The nested processor model writes itself through its own marshaller, at the same
            // position read takes it from.
            RdCommandProcessor.write(ctx, buffer, value.commandProcessor)
            RdCall.write(ctx, buffer, value._saveAllEditorsAfterBackendSync)
            RdCall.write(ctx, buffer, value._saveFileAfterBackendSync)
            RdCall.write(ctx, buffer, value._saveAll)
            RdCall.write(ctx, buffer, value._saveFiles)
            RdList.write(ctx, buffer, value._releasingEditors)
            RdMap.write(ctx, buffer, value._doNotStripFiles)
            RdSignal.write(ctx, buffer, value._afterDocumentInEditorSaved)
            RdProperty.write(ctx, buffer, value._isReady)
            RdSignal.write(ctx, buffer, value._resetCompletionStatistics)
            RdProperty.write(ctx, buffer, value._typingSession)
            // The second nested model is written last, closing the sequence read expects.
            RdAsyncDocumentModel.write(ctx, buffer, value.synchronizationModel)
        }
        
        /**
         * These composed serializers are built once in the companion and shared by read and the
         * no-arg constructor, so both sides use the same instances.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        /**
         * Encodes the list of strings passed to saveFiles.
         */
        private val __StringListSerializer = FrameworkMarshallers.String.list()
        /**
         * Wraps the TypingSessionState marshaller so the typingSession property can hold null, its
         * default in the no-arg constructor.
         */
        private val __TypingSessionStateNullableSerializer = TypingSessionState.nullable()
    }
    
    //companion
    
    //fields
    val navigateFromBackend: ISignal<TextControlId> get() = _navigateFromBackend
    /**
     * Each public getter returns the private member typed as a reactive interface such as ISignal,
     * IProperty or IMutableViewableMap, while the concrete Rd object stays the one that is
     * serialized, cloned and bound.
     */
    val checkInternalState: ISignal<FrontendTextControl> get() = _checkInternalState
    /**
     * The calls keep their concrete RdCall type in the public view, unlike the signals, maps and
     * properties.
     */
    val dumpBackendTextControls: RdCall<Boolean, String> get() = _dumpBackendTextControls
    val documents: IMutableViewableMap<RdDocumentId, RdDocumentModel> get() = _documents
    val hostReleasedDocument: ISignal<RdDocumentId> get() = _hostReleasedDocument
    val hostReleasedEditor: ISignal<TextControlId> get() = _hostReleasedEditor
    val needRecover: ISignal<RdDocumentId> get() = _needRecover
    val activeClients: IMutableViewableMap<String, RdDocumentId> get() = _activeClients
    val committingTransaction: IProperty<String?> get() = _committingTransaction
    val saveAllEditorsAfterBackendSync: RdCall<Boolean, Boolean> get() = _saveAllEditorsAfterBackendSync
    val saveFileAfterBackendSync: RdCall<String, Boolean> get() = _saveFileAfterBackendSync
    val saveAll: RdCall<Boolean, Boolean> get() = _saveAll
    val saveFiles: RdCall<List<String>, Boolean> get() = _saveFiles
    val releasingEditors: IMutableViewableList<RdDocumentId> get() = _releasingEditors
    val doNotStripFiles: IMutableViewableMap<Int, String> get() = _doNotStripFiles
    val afterDocumentInEditorSaved: ISignal<String> get() = _afterDocumentInEditorSaved
    val isReady: IProperty<Boolean> get() = _isReady
    val resetCompletionStatistics: ISignal<Unit> get() = _resetCompletionStatistics
    val typingSession: IProperty<TypingSessionState?> get() = _typingSession
    //fields
    
    //initializer
    init {
        // The optimizeNested flag is set on five members: activeClients, committingTransaction,
        // releasingEditors, doNotStripFiles and isReady. This init runs before the child
        // registration below, because Kotlin runs init blocks in source order.
        _activeClients.optimizeNested = true
        _committingTransaction.optimizeNested = true
        _releasingEditors.optimizeNested = true
        _doNotStripFiles.optimizeNested = true
        _isReady.optimizeNested = true
    }
    
    /**
     * Every member, both nested models included, is added to bindableChildren under the same name
     * as its public property, so RdBindableBase binds and unbinds them together with this model.
     */
    init {
        bindableChildren.add("navigateFromBackend" to _navigateFromBackend)
        bindableChildren.add("checkInternalState" to _checkInternalState)
        bindableChildren.add("dumpBackendTextControls" to _dumpBackendTextControls)
        bindableChildren.add("documents" to _documents)
        bindableChildren.add("hostReleasedDocument" to _hostReleasedDocument)
        bindableChildren.add("hostReleasedEditor" to _hostReleasedEditor)
        bindableChildren.add("needRecover" to _needRecover)
        bindableChildren.add("activeClients" to _activeClients)
        bindableChildren.add("committingTransaction" to _committingTransaction)
        bindableChildren.add("commandProcessor" to commandProcessor)
        bindableChildren.add("saveAllEditorsAfterBackendSync" to _saveAllEditorsAfterBackendSync)
        bindableChildren.add("saveFileAfterBackendSync" to _saveFileAfterBackendSync)
        bindableChildren.add("saveAll" to _saveAll)
        bindableChildren.add("saveFiles" to _saveFiles)
        bindableChildren.add("releasingEditors" to _releasingEditors)
        bindableChildren.add("doNotStripFiles" to _doNotStripFiles)
        bindableChildren.add("afterDocumentInEditorSaved" to _afterDocumentInEditorSaved)
        bindableChildren.add("isReady" to _isReady)
        bindableChildren.add("resetCompletionStatistics" to _resetCompletionStatistics)
        bindableChildren.add("typingSession" to _typingSession)
        bindableChildren.add("synchronizationModel" to synchronizationModel)
    }
    //initializer
    
    constructor() : this( 
        RdSignal<TextControlId>(TextControlId),
        RdSignal<FrontendTextControl>(FrontendTextControl),
        RdCall<Boolean, String>(FrameworkMarshallers.Bool, FrameworkMarshallers.String),
        RdMap<RdDocumentId, RdDocumentModel>(AbstractPolymorphic(RdDocumentId), RdDocumentModel),
        RdSignal<RdDocumentId>(AbstractPolymorphic(RdDocumentId)),
        RdSignal<TextControlId>(TextControlId),
        RdSignal<RdDocumentId>(AbstractPolymorphic(RdDocumentId)),
        RdMap<String, RdDocumentId>(FrameworkMarshallers.String, AbstractPolymorphic(RdDocumentId)),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdCommandProcessor(),
        RdCall<Boolean, Boolean>(FrameworkMarshallers.Bool, FrameworkMarshallers.Bool),
        RdCall<String, Boolean>(FrameworkMarshallers.String, FrameworkMarshallers.Bool),
        RdCall<Boolean, Boolean>(FrameworkMarshallers.Bool, FrameworkMarshallers.Bool),
        RdCall<List<String>, Boolean>(__StringListSerializer, FrameworkMarshallers.Bool),
        RdList<RdDocumentId>(AbstractPolymorphic(RdDocumentId)),
        RdMap<Int, String>(FrameworkMarshallers.Int, FrameworkMarshallers.String),
        RdSignal<String>(FrameworkMarshallers.String),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdProperty<TypingSessionState?>(null,__TypingSessionStateNullableSerializer),
        RdAsyncDocumentModel()
    )
    
    /**
     * Builds a new model from a polymorphic deep clone of each member, in constructor order.
     * Unlike read, it does not call withId, so this code copies no id onto the clone.
     */
    override fun deepClone(): DocumentsOperationModel   {
        return DocumentsOperationModel(
            _navigateFromBackend.deepClonePolymorphic(),
            _checkInternalState.deepClonePolymorphic(),
            _dumpBackendTextControls.deepClonePolymorphic(),
            _documents.deepClonePolymorphic(),
            _hostReleasedDocument.deepClonePolymorphic(),
            _hostReleasedEditor.deepClonePolymorphic(),
            _needRecover.deepClonePolymorphic(),
            _activeClients.deepClonePolymorphic(),
            _committingTransaction.deepClonePolymorphic(),
            commandProcessor.deepClonePolymorphic(),
            _saveAllEditorsAfterBackendSync.deepClonePolymorphic(),
            _saveFileAfterBackendSync.deepClonePolymorphic(),
            _saveAll.deepClonePolymorphic(),
            _saveFiles.deepClonePolymorphic(),
            _releasingEditors.deepClonePolymorphic(),
            _doNotStripFiles.deepClonePolymorphic(),
            _afterDocumentInEditorSaved.deepClonePolymorphic(),
            _isReady.deepClonePolymorphic(),
            _resetCompletionStatistics.deepClonePolymorphic(),
            _typingSession.deepClonePolymorphic(),
            synchronizationModel.deepClonePolymorphic()
        )
    }
    
    /**
     * Prints the model name, then one indented "name = value" line for each member in declaration
     * order, then a closing parenthesis.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("DocumentsOperationModel (")
        // Inside the indent block the printer is the receiver, so the bare print and println calls
        // write to printer at the deeper indentation.
        printer.indent {
            print("navigateFromBackend = "); _navigateFromBackend.print(printer); println()
            print("checkInternalState = "); _checkInternalState.print(printer); println()
            print("dumpBackendTextControls = "); _dumpBackendTextControls.print(printer); println()
            print("documents = "); _documents.print(printer); println()
            print("hostReleasedDocument = "); _hostReleasedDocument.print(printer); println()
            print("hostReleasedEditor = "); _hostReleasedEditor.print(printer); println()
            print("needRecover = "); _needRecover.print(printer); println()
            print("activeClients = "); _activeClients.print(printer); println()
            print("committingTransaction = "); _committingTransaction.print(printer); println()
            print("commandProcessor = "); commandProcessor.print(printer); println()
            print("saveAllEditorsAfterBackendSync = "); _saveAllEditorsAfterBackendSync.print(printer); println()
            print("saveFileAfterBackendSync = "); _saveFileAfterBackendSync.print(printer); println()
            print("saveAll = "); _saveAll.print(printer); println()
            print("saveFiles = "); _saveFiles.print(printer); println()
            print("releasingEditors = "); _releasingEditors.print(printer); println()
            print("doNotStripFiles = "); _doNotStripFiles.print(printer); println()
            print("afterDocumentInEditorSaved = "); _afterDocumentInEditorSaved.print(printer); println()
            print("isReady = "); _isReady.print(printer); println()
            print("resetCompletionStatistics = "); _resetCompletionStatistics.print(printer); println()
            print("typingSession = "); _typingSession.print(printer); println()
            print("synchronizationModel = "); synchronizationModel.print(printer); println()
        }
        // The closing parenthesis is printed after the indent block ends, so it lines up with the
        // opening line.
        printer.print(")")
    }
}
