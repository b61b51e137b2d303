/*
 * Abstract base for a button's action, holding one click signal. The signal is registered as a
 * bindable child so it binds with the action and is exposed to callers read-only. The companion
 * rebuilds subtypes it does not recognize as BeButtonAction_Unknown, keeping their leftover bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal

abstract class BeButtonAction(protected val _click: RdSignal<Unit>) : RdBindableBase() {

  init {
    bindableChildren.add("click" to _click)
  }

  /**
   * Read-only view, so outside code can observe clicks through this property without the
   * RdSignal-typed field.
   */
  val click: ISignal<Unit> get() = this._click

  companion object : IAbstractDeclaration<BeButtonAction> {
    /**
     * Reads the id and click signal, then copies the bytes from the end of those fields up to
     * objectStartPosition + size verbatim.
     */
    override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeButtonAction {
      val objectStartPosition = buffer.position
      val _id = RdId.read(buffer)
      val _click = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).also { buffer.readByteArrayRaw(it) }
      return BeButtonAction_Unknown(_click, unknownId, unknownBytes).withId(_id)
    }
  }
}
