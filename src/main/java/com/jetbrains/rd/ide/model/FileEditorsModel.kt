/*
 * Defines an rd extension that carries file-editor state between the two sides of a connection. It
 * holds four reactive members: a map of editor composites keyed by composite id, a call that turns
 * a file id into a nullable composite id, and two signals, one for selection changes and one for
 * closing a file together with its copies. The private constructor receives the members and init
 * registers them as named bindable children, so they bind along with the extension. The companion
 * registers the marshallers for the model types this extension uses and supplies the hash that
 * every instance reports. print and deepClone walk the same four members in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class FileEditorsModel private constructor(
    private val _composites: RdMap<RdFileEditorCompositeId, FileEditorCompositeModel>,
    private val _requestComposite: RdCall<RdFileId, RdFileEditorCompositeId?>,
    private val _selectionChanged: RdSignal<FileEditorManagerEventModel>,
    private val _closeFileWithCopies: RdSignal<RdFileId>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * The instance property serializationHash returns this same constant, so every
         * FileEditorsModel reports one value.
         */
        const val serializationHash = -1110926285004936192L
        
        @Suppress("unused")
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdFileEditorId)
            serializers.register(FileEditorPolicyKind.marshaller)
            serializers.register(FileEditorProviderModel)
            serializers.register(TextFileEditorModel)
            serializers.register(DefaultFileEditorModel)
            serializers.register(FileEditorIdAndModel)
            serializers.register(RdFileEditorCompositeId)
            serializers.register(FileEditorCompositeModel)
            serializers.register(FileEditorManagerEventModel)
            serializers.register(FileEditorModel_Unknown)
            serializers.register(BeFileEditorModel_Unknown)
        }
        
        
        /**
         * Wraps the composite-id serializer so that requestComposite's response can be null. It is
         * a companion field because the secondary constructor needs it before any instance exists.
         */
        private val __RdFileEditorCompositeIdNullableSerializer = RdFileEditorCompositeId.nullable()
        
        
    }
    /**
     * Names the companion as the owner of this extension's serializers.
     */
    override val serializersOwner: ISerializersOwner get() = FileEditorsModel
    override val serializationHash: Long get() = FileEditorsModel.serializationHash
    
    //fields
    val composites: IMutableViewableMap<RdFileEditorCompositeId, FileEditorCompositeModel> get() = _composites
    /**
     * Exposed as the concrete RdCall rather than an interface, so callers can reach both the
     * requesting and the handling side. The nullable result type matches the nullable response
     * serializer.
     */
    val requestComposite: RdCall<RdFileId, RdFileEditorCompositeId?> get() = _requestComposite
    /**
     * Only the ISignal view is exposed, which hides the concrete RdSignal behind it.
     */
    val selectionChanged: ISignal<FileEditorManagerEventModel> get() = _selectionChanged
    val closeFileWithCopies: ISignal<RdFileId> get() = _closeFileWithCopies
    //initializer
    init {
        // Each member is added under a fixed name so that it binds together with this extension. A
        // member that is not added here would not take part in binding.
        bindableChildren.add("composites" to _composites)
        bindableChildren.add("requestComposite" to _requestComposite)
        bindableChildren.add("selectionChanged" to _selectionChanged)
        bindableChildren.add("closeFileWithCopies" to _closeFileWithCopies)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdMap(RdFileEditorCompositeId, FileEditorCompositeModel),
        RdCall(AbstractPolymorphic(RdFileId), __RdFileEditorCompositeIdNullableSerializer),
        RdSignal(FileEditorManagerEventModel),
        RdSignal(AbstractPolymorphic(RdFileId))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Writes the header, then one indented line for each member, and puts the closing
        // parenthesis on its own line.
        printer.println("FileEditorsModel (")
        printer.indent {
            print("composites = "); _composites.print(printer); println()
            print("requestComposite = "); _requestComposite.print(printer); println()
            print("selectionChanged = "); _selectionChanged.print(printer); println()
            print("closeFileWithCopies = "); _closeFileWithCopies.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorsModel  {
        // Deep-copies each member polymorphically and passes the copies in constructor order. The
        // copy goes through the private constructor, so init registers its children again on the
        // new instance.
        return FileEditorsModel(
            _composites.deepClonePolymorphic(),
            _requestComposite.deepClonePolymorphic(),
            _selectionChanged.deepClonePolymorphic(),
            _closeFileWithCopies.deepClonePolymorphic()
        )
    }
}
