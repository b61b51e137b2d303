/*
 * Describes a protocol extension for file data. It holds a reactive map from file id to file
 * properties, three signals that carry file snapshots and start or stop syncing of files, and
 * three calls that find a file, fetch a file's icon or read a file's bytes. The companion
 * registers the four custom data types with the protocol's serializers, and create also registers
 * the IdeRoot types, gives the model an id derived from a fixed name and binds it. Because the
 * init block adds all seven members to bindableChildren, binding the model binds each of them, and
 * every member is marked async first.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class VfsModel private constructor(
    private val _files: RdMap<RdFileId, RdFileProperties>,
    private val _updates: RdSignal<RdFileSnapshot>,
    private val _findFile: RdCall<RdFindFileParams, RdFileSnapshot?>,
    private val _startSyncing: RdSignal<RdFileId>,
    private val _stopSyncing: RdSignal<List<RdFileId>>,
    private val _getFileIcon: RdCall<RdFileIconParams, IconModel?>,
    private val _getContent: RdCall<RdFileId, ByteArray>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the four data types this model sends, so they can be read and written once the
         * companion is used as the serializers owner.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdFileProperties)
            serializers.register(RdFileIconParams)
            serializers.register(RdFindFileParams)
            serializers.register(RdFileSnapshot)
        }
        
        /**
         * Nullable wrapper, so findFile may answer with no snapshot.
         */
        private val __RdFileSnapshotNullableSerializer = RdFileSnapshot.nullable()
        /**
         * Polymorphic list serializer used by stopSyncing, so one signal can carry many file ids
         * of any registered RdFileId subtype.
         */
        private val __RdFileIdListSerializer = AbstractPolymorphic<RdFileId>(RdFileId).list()
        /**
         * Polymorphic and nullable, so getFileIcon may return any registered IconModel subtype or
         * null.
         */
        private val __IconModelNullableSerializer = AbstractPolymorphic<IconModel>(IconModel).nullable()
        /**
         * Every instance reports this one constant through the serializationHash override below.
         */
        const val serializationHash = -6143591646104680964L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): VfsModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.vfsModel or revise the extension scope instead", ReplaceWith("protocol.vfsModel"))
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun create(lifetime: Lifetime, protocol: IProtocol): VfsModel  {
            // Registers the shared IDE types, such as RdFileId and IconModel, which the members
            // below use but which this companion does not register.
            IdeRoot.register(protocol.serializers)
            
            return VfsModel().apply {
                // The id is mixed from RdId.Null and a fixed name, so it does not depend on
                // instance state, and it must be set before bind.
                identify(protocol.identity, RdId.Null.mix("VfsModel"))
                bind(lifetime, protocol, "VfsModel")
            }
        }
        
        
    }
    override val serializersOwner: ISerializersOwner get() = VfsModel
    override val serializationHash: Long get() = VfsModel.serializationHash
    
    //fields
    val files: IMutableViewableMap<RdFileId, RdFileProperties> get() = _files
    /**
     * The signals are exposed as IAsyncSignal rather than RdSignal, which narrows what callers see
     * of them.
     */
    val updates: IAsyncSignal<RdFileSnapshot> get() = _updates
    val findFile: RdCall<RdFindFileParams, RdFileSnapshot?> get() = _findFile
    val startSyncing: IAsyncSignal<RdFileId> get() = _startSyncing
    val stopSyncing: IAsyncSignal<List<RdFileId>> get() = _stopSyncing
    val getFileIcon: RdCall<RdFileIconParams, IconModel?> get() = _getFileIcon
    val getContent: RdCall<RdFileId, ByteArray> get() = _getContent
    //initializer
    init {
        // Here every member is made async, not only the map as in the permission model, and all
        // flags are set before the members are added and bound.
        _files.optimizeNested = true
        _files.async = true
        _updates.async = true
        _findFile.async = true
        _startSyncing.async = true
        _stopSyncing.async = true
        _getFileIcon.async = true
        _getContent.async = true
        
        // The name paired with each member is part of how it is identified, so renaming or
        // dropping one changes what the model exposes.
        bindableChildren.add("files" to _files)
        bindableChildren.add("updates" to _updates)
        bindableChildren.add("findFile" to _findFile)
        bindableChildren.add("startSyncing" to _startSyncing)
        bindableChildren.add("stopSyncing" to _stopSyncing)
        bindableChildren.add("getFileIcon" to _getFileIcon)
        bindableChildren.add("getContent" to _getContent)
    }
    
    //constructor
    private constructor(
    ) : this(
        RdMap<RdFileId, RdFileProperties>(AbstractPolymorphic<RdFileId>(RdFileId), RdFileProperties),
        RdSignal<RdFileSnapshot>(RdFileSnapshot),
        RdCall<RdFindFileParams, RdFileSnapshot?>(RdFindFileParams, __RdFileSnapshotNullableSerializer),
        RdSignal<RdFileId>(AbstractPolymorphic<RdFileId>(RdFileId)),
        RdSignal<List<RdFileId>>(__RdFileIdListSerializer),
        RdCall<RdFileIconParams, IconModel?>(RdFileIconParams, __IconModelNullableSerializer),
        RdCall<RdFileId, ByteArray>(AbstractPolymorphic<RdFileId>(RdFileId), FrameworkMarshallers.ByteArray)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VfsModel (")
        printer.indent {
            print("files = "); _files.print(printer); println()
            print("updates = "); _updates.print(printer); println()
            print("findFile = "); _findFile.print(printer); println()
            print("startSyncing = "); _startSyncing.print(printer); println()
            print("stopSyncing = "); _stopSyncing.print(printer); println()
            print("getFileIcon = "); _getFileIcon.print(printer); println()
            print("getContent = "); _getContent.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VfsModel   {
        // The clones must follow the primary constructor's parameter order, or members would be
        // attached under the wrong fields.
        return VfsModel(
            _files.deepClonePolymorphic(),
            _updates.deepClonePolymorphic(),
            _findFile.deepClonePolymorphic(),
            _startSyncing.deepClonePolymorphic(),
            _stopSyncing.deepClonePolymorphic(),
            _getFileIcon.deepClonePolymorphic(),
            _getContent.deepClonePolymorphic()
        )
    }
}
