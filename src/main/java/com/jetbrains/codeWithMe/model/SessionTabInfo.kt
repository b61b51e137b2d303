/*
 * Pairs an integer tab id with a BeTab and makes the pair a bindable model object. The companion
 * marshaller writes the object's RdId, then the tab id, then the tab, and read consumes the same
 * three fields in the same order. The init block links the tab into this object's bindable
 * children. print and deepClone cover only the two constructor values.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SessionTabInfo (
    val tabId: Int,
    val beTab: BeTab
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<SessionTabInfo> {
        override val _type: KClass<SessionTabInfo> = SessionTabInfo::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SessionTabInfo {
            val _id = RdId.read(buffer)
            val tabId = buffer.readInt()
            val beTab = BeTab.read(ctx, buffer)
            // withId attaches the id read from the wire, so both ends refer to this object by the
            // same id.
            return SessionTabInfo(tabId, beTab).withId(_id) as SessionTabInfo
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SessionTabInfo)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.tabId)
            BeTab.write(ctx, buffer, value.beTab)
        }
        
        
    }
    //initializer
    init {
        // The tab is registered as a child under the name "beTab", so binding this object also
        // reaches the tab.
        bindableChildren.add("beTab" to beTab)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SessionTabInfo (")
        printer.indent {
            print("tabId = "); tabId.print(printer); println()
            print("beTab = "); beTab.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SessionTabInfo   {
        // The tab is cloned polymorphically. No withId call is made here, so the clone does not
        // take on this object's id.
        return SessionTabInfo(
            tabId,
            beTab.deepClonePolymorphic()
        )
    }
}
