/*
 * Holds a protocol extension with two reactive maps: notification groups keyed by String and
 * notifications keyed by Int. The companion registers the marshallers for the types stored in
 * these maps. Create registers IdeRoot's serializers, builds an instance, gives it an id derived
 * from its name, and binds it to the protocol for the given lifetime. The maps are bindable
 * children, so binding the extension binds them too.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.framework.FrameworkMarshallers
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * The private primary constructor receives the two maps. The no-argument constructor makes empty
 * ones, and deepClone passes cloned ones.
 */
class NewNotificationsModel private constructor(
    private val _notificationsGroups: RdMap<String, RdNotificationGroupModel>,
    private val _notifications: RdMap<Int, NewNotificationModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the group model, the single notification model, and the marshaller for the
         * display-type enum, so the values in these maps can be serialized.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdNotificationDisplayType.marshaller)
            serializers.register(RdNotificationGroupModel)
            serializers.register(NewNotificationModel)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): NewNotificationsModel  {
            // This only forwards to create.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.newNotificationsModel or revise the extension scope instead", ReplaceWith("protocol.newNotificationsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): NewNotificationsModel  {
            // IdeRoot's serializers are registered on the protocol before the model is built and
            // bound.
            IdeRoot.register(protocol.serializers)
            
            return NewNotificationsModel().apply {
                // The id comes from mixing the fixed name into RdId.Null, so it depends only on
                // that name, and identify runs before bind. The same name is passed to bind.
                identify(protocol.identity, RdId.Null.mix("NewNotificationsModel"))
                bind(lifetime, protocol, "NewNotificationsModel")
            }
        }
        
        
        /**
         * Constant returned through the serializationHash property below.
         */
        const val serializationHash = 7571414278534836454L
        
    }
    override val serializersOwner: ISerializersOwner get() = NewNotificationsModel
    override val serializationHash: Long get() = NewNotificationsModel.serializationHash
    
    //fields
    val notificationsGroups: IMutableViewableMap<String, RdNotificationGroupModel> get() = _notificationsGroups
    /**
     * Notifications keyed by Int, each value being a NewNotificationModel.
     */
    val notifications: IMutableViewableMap<Int, NewNotificationModel> get() = _notifications
    //initializer
    init {
        _notificationsGroups.optimizeNested = true
    }
    
    init {
        // Registering the maps as children binds them along with the extension.
        bindableChildren.add("notificationsGroups" to _notificationsGroups)
        bindableChildren.add("notifications" to _notifications)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<String, RdNotificationGroupModel>(FrameworkMarshallers.String, RdNotificationGroupModel),
        RdMap<Int, NewNotificationModel>(FrameworkMarshallers.Int, NewNotificationModel)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints both maps inside an indented block, one per line.
        printer.println("NewNotificationsModel (")
        printer.indent {
            print("notificationsGroups = "); _notificationsGroups.print(printer); println()
            print("notifications = "); _notifications.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): NewNotificationsModel   {
        // Both maps are deep-cloned, so the copy shares no reactive state with this instance.
        return NewNotificationsModel(
            _notificationsGroups.deepClonePolymorphic(),
            _notifications.deepClonePolymorphic()
        )
    }
}
