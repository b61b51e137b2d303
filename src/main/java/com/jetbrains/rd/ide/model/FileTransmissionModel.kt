/*
 * Holds a protocol-bound map from transmission requests to transmission sessions, exposed for
 * reading and writing as sessions. create registers serializers, gives the model an identity from
 * its fixed name and then binds it under the given lifetime. Binding reaches the map because init
 * adds it as a bindable child. The companion registers the marshallers for the request, chunk and
 * session types.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class FileTransmissionModel private constructor(
    private val _sessions: RdMap<FileTransmissionRequest, FileTransmissionSession>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * These registrations let values of the three listed types be serialized through the
         * protocol's serializers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(FileTransmissionRequest)
            serializers.register(FileTransmissionChunk)
            serializers.register(FileTransmissionSession)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): FileTransmissionModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.fileTransmissionModel or revise the extension scope instead", ReplaceWith("protocol.fileTransmissionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): FileTransmissionModel  {
            // Runs before identify and bind so the needed serializers are registered before the
            // model is attached.
            IdeRoot.register(protocol.serializers)
            
            return FileTransmissionModel().apply {
                // Identity must be set before bind. It mixes the name into the null id, so the id
                // depends only on that name and the protocol identity.
                identify(protocol.identity, RdId.Null.mix("FileTransmissionModel"))
                bind(lifetime, protocol, "FileTransmissionModel")
            }
        }
        
        
        const val serializationHash = -1152854993999697512L
        
    }
    override val serializersOwner: ISerializersOwner get() = FileTransmissionModel
    override val serializationHash: Long get() = FileTransmissionModel.serializationHash
    
    //fields
    val sessions: IMutableViewableMap<FileTransmissionRequest, FileTransmissionSession> get() = _sessions
    //initializer
    init {
        // Listing the map here makes binding the model also bind the map under the name
        // "sessions".
        bindableChildren.add("sessions" to _sessions)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<FileTransmissionRequest, FileTransmissionSession>(FileTransmissionRequest, FileTransmissionSession)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileTransmissionModel (")
        printer.indent {
            print("sessions = "); _sessions.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileTransmissionModel   {
        // Builds a new model around a deep copy of the map; create's identify and bind steps are
        // not run on it.
        return FileTransmissionModel(
            _sessions.deepClonePolymorphic()
        )
    }
}
