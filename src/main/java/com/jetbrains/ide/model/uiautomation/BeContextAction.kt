/*
 * Pairs a backend IDE action with its shortcut as a bindable rd model node that carries its own
 * id. The marshaller writes the id, then the action, then the shortcut; read restores them in that
 * order and reattaches the id with withId. Only the action is registered as a bindable child, so
 * the shortcut is handled as a plain value.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeContextAction (
    val action: BeBackendIdeAction,
    val shortcut: BeContextActionShortcut
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeContextAction> {
        override val _type: KClass<BeContextAction> = BeContextAction::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeContextAction  {
            // The id is read first because write emits it first, and it is reapplied so the
            // rebuilt node keeps the written node's identity.
            val _id = RdId.read(buffer)
            val action = BeBackendIdeAction.read(ctx, buffer)
            val shortcut = BeContextActionShortcut.read(ctx, buffer)
            return BeContextAction(action, shortcut).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeContextAction)  {
            value.rdid.write(buffer)
            BeBackendIdeAction.write(ctx, buffer, value.action)
            BeContextActionShortcut.write(ctx, buffer, value.shortcut)
        }
        
        
    }
    //initializer
    init {
        // Registering the action under the name "action" makes it bind and unbind together with
        // this node.
        bindableChildren.add("action" to action)
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeContextAction (")
        printer.indent {
            print("action = "); action.print(printer); println()
            print("shortcut = "); shortcut.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeContextAction   {
        // The action is copied through deepClonePolymorphic, but the same shortcut instance is
        // passed to the clone.
        return BeContextAction(
            action.deepClonePolymorphic(),
            shortcut
        )
    }
}
