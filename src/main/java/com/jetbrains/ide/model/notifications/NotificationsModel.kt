/*
 * Declares the notifications extension carried over an rd protocol: signals for hyperlink
 * execution, notification expiry and new notifications, a message-box call that returns a
 * response, and a map of background tasks keyed by int. Construction wraps each channel with its
 * marshaller, the init blocks register the channels as named children, and create then identifies
 * and binds the whole model to a lifetime and protocol. The companion also registers every
 * serializer these channels need.
 */
package com.jetbrains.ide.model.notifications

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic
import kotlin.ReplaceWith

class NotificationsModel private constructor(
    private val _executeHyperlink: RdSignal<String>,
    private val _notificationExpired: RdSignal<Int>,
    private val _notification: RdSignal<NotificationModel>,
    private val _messageBox: RdCall<MessageBoxModel, MessageBoxResponse>,
    private val _tasks: RdMap<Int, BackgroundTaskModel>
) : RdExtBase() {
    companion object : ISerializersOwner {
        
        /**
         * Registers a marshaller for each payload type: enums through their marshaller property,
         * the other types through their companion objects.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(NotificationHyperlink)
            serializers.register(RdNotificationEntryType.marshaller)
            serializers.register(NotificationModel)
            serializers.register(MessageBoxResponse.marshaller)
            serializers.register(MessageBoxType.marshaller)
            serializers.register(MessageBoxModel)
            serializers.register(BackgroundTaskModel)
        }
        
        
        
        
        const val serializationHash = 1373480004387615325L
        
        @JvmStatic
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmName("internalCreateModel")
        internal fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): NotificationsModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.notificationsModel or revise the extension scope instead", ReplaceWith("protocol.notificationsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): NotificationsModel  {
            // Registers IdeRoot's serializers on the protocol before the model is constructed and
            // bound.
            IdeRoot.register(protocol.serializers)
            
            return NotificationsModel().apply {
                // Identification must come before bind; the id is derived from the protocol
                // identity and a fixed name, with no per-call state.
                identify(protocol.identity, RdId.Null.mix("NotificationsModel"))
                // Binding under lifetime attaches every child added in the init blocks, using the
                // names given there.
                bind(lifetime, protocol, "NotificationsModel")
            }
        }
    }
    override val serializersOwner: ISerializersOwner get() = NotificationsModel
    override val serializationHash: Long get() = NotificationsModel.serializationHash
    
    //fields
    val executeHyperlink: ISignal<String> get() = _executeHyperlink
    val notificationExpired: ISignal<Int> get() = _notificationExpired
    val notification: ISignal<NotificationModel> get() = _notification
    
    /**
     * The call is exposed as its concrete RdCall type, while the signals and map are exposed only
     * through their reactive interfaces.
     */
    val messageBox: RdCall<MessageBoxModel, MessageBoxResponse> get() = _messageBox
    val tasks: IMutableViewableMap<Int, BackgroundTaskModel> get() = _tasks
    //initializer
    init {
        // Runs during construction, so the tasks map is already async before it is registered as a
        // child or bound.
        _tasks.async = true
    }
    
    init {
        // Each channel is registered under a fixed name before create identifies and binds the
        // model; a channel left out here would not be bound with it.
        bindableChildren.add("executeHyperlink" to _executeHyperlink)
        bindableChildren.add("notificationExpired" to _notificationExpired)
        bindableChildren.add("notification" to _notification)
        bindableChildren.add("messageBox" to _messageBox)
        bindableChildren.add("tasks" to _tasks)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdSignal<NotificationModel>(NotificationModel),
        RdCall<MessageBoxModel, MessageBoxResponse>(MessageBoxModel, MessageBoxResponse.marshaller),
        RdMap<Int, BackgroundTaskModel>(FrameworkMarshallers.Int, BackgroundTaskModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotificationsModel (")
        printer.indent {
            print("executeHyperlink = "); _executeHyperlink.print(printer); println()
            print("notificationExpired = "); _notificationExpired.print(printer); println()
            print("notification = "); _notification.print(printer); println()
            print("messageBox = "); _messageBox.print(printer); println()
            print("tasks = "); _tasks.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NotificationsModel   {
        // Rebuilds the model through the primary constructor from clones of each channel, so both
        // init blocks run again; the copy is neither identified nor bound here.
        return NotificationsModel(
            _executeHyperlink.deepClonePolymorphic(),
            _notificationExpired.deepClonePolymorphic(),
            _notification.deepClonePolymorphic(),
            _messageBox.deepClonePolymorphic(),
            _tasks.deepClonePolymorphic()
        )
    }
}
