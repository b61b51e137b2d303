/*
 * Recomputes the preferred size of a tree or table's scroll pane from a row height and a visible
 * row count, then repacks the enclosing popup on a later event-queue turn. run takes the row
 * height from a BeTreeTable's rowHeight, else from the preferred height of a BeTree renderer
 * component, else from BeMagicMargin.defaultRowHeight. Strings and exception handling go through
 * method handles linked by a bootstrap method on CallSiteBootstrap. Each linked result, or the
 * LinkageError raised while linking it, is cached once in a shared three-slot AtomicReferenceArray
 * so that later calls reuse it.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.ui.bindable.views.utils.BeMagicMargin

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

import javax.swing.JComponent

// Holds either a linked value or the linkage error met while linking it; one per cell.
private class CallSiteLinkage(private val value: Any?, private val error: LinkageError?) {
  /**
   * A stored error is rethrown on every call, so a failed link keeps failing the same way and is
   * never retried.
   */
  fun get(): Any? {
    if (error != null) {
      throw error
    }
    return value
  }

  companion object {
    /**
     * Slot 0 holds the string call site, slot 1 the bootstrap handle and slot 2 the exception call
     * site; a null slot means it has not been linked yet.
     */
    val cells: AtomicReferenceArray<CallSiteLinkage> = AtomicReferenceArray<CallSiteLinkage>(3)

    /**
     * Invokes the bootstrap with (lookup, name, type) and requires the target's type to equal
     * arguments[2]. A mismatch throws WrongMethodTypeException, which the second catch wraps as
     * BootstrapMethodError, while any Error passes through unchanged.
     */
    fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
      try {
        val site = bootstrap.invokeWithArguments(*arguments) as CallSite
        if (site.target.type() != arguments[2]) {
          throw WrongMethodTypeException()
        }
        return site
      }
      catch (error: Error) {
        throw error
      }
      catch (throwable: Throwable) {
        throw BootstrapMethodError(throwable)
      }
    }

    fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
          throw BootstrapMethodError()
        }
        return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
      }
      catch (error: Error) {
        throw error
      }
      catch (throwable: Throwable) {
        throw BootstrapMethodError(throwable)
      }
    }

    /**
     * compareAndSet fills only an empty slot, so when threads race, the first stored linkage wins
     * and every caller gets that same instance back.
     */
    fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
      cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
      return cells[cell]
    }

    /**
     * A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps to
     * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
     * NoSuchFieldError, and anything else to IncompatibleClassChangeError. The cause is set to the
     * original cause or, if there is none, to the exception itself.
     */
    fun failure(thrown: ReflectiveOperationException): LinkageError {
      val cause = thrown.cause
      if (cause is LinkageError) {
        return cause
      }
      var error: LinkageError = IncompatibleClassChangeError(thrown.message)
      if (thrown is IllegalAccessException) {
        error = IllegalAccessError(thrown.message)
      }
      if (thrown is NoSuchMethodException) {
        error = NoSuchMethodError(thrown.message)
      }
      if (thrown is NoSuchFieldException) {
        error = NoSuchFieldError(thrown.message)
      }
      error.initCause(cause ?: thrown)
      return error
    }

    /**
     * The Nothing return type lets throw pass(t) stand in any expression position, while the
     * throwable itself propagates unchanged.
     */
    fun pass(thrown: Throwable): Nothing {
      throw thrown
    }
  }
}

/**
 * Queued as an Update under updateIdentity; when sizing, rowCount is capped by the configured
 * visible row count.
 */
internal class BeTreeOrTablePreferredSizeUpdate(
  private val owner: BeTreeOrTable,
  private val component: JComponent,
  private val rowCount: Int,
  updateIdentity: Any?,
) : Update(updateIdentity) {
  override fun run() {
    // When guard is null, both type checks below yield null, and the row height falls back to
    // BeMagicMargin.defaultRowHeight.
    val guard = encodedString(-1025749692285109490L, 39183996023465L)
    val beTree: BeTree? = try {
      try {
        if (guard != null) component as? BeTree else null
      }
      catch (e: RuntimeException) {
        // Each RuntimeException is handed to rethrow with a fixed key pair, and the exception that
        // escapes is whatever the linked handler returns.
        throw rethrow(e, -679647006586912439L, 39183996023465L)
      }
    }
    catch (e: RuntimeException) {
      throw rethrow(e, -679647006586912439L, 39183996023465L)
    }
    // Row height of a tree is taken from the renderer of its selected node.
    val expr: Int? = if (beTree != null) {
      beTree.run {
        try {
          try {
            val rendererComponent = try {
              // The renderer is asked for row 0 with selected=false, expanded=true, leaf=true and
              // hasFocus=false; the selected node is passed even when it is null.
              if (guard == null) null
              else cellRenderer.getTreeCellRendererComponent(beTree, lastSelectedPathComponent, false, true, true, 0, false)
            }
            catch (e: RuntimeException) {
              throw rethrow(e, -679647006586912439L, 39183996023465L)
            }
            // A missing renderer gives a non-null 0, which beats the elvis default below, but the
            // later max with defaultRowHeight still raises it.
            rendererComponent?.preferredSize?.height ?: 0
          }
          catch (e: RuntimeException) {
            throw rethrow(e, -679647006586912439L, 39183996023465L)
          }
        }
        catch (e: RuntimeException) {
          throw rethrow(e, -679647006586912439L, 39183996023465L)
        }
      }
    }
    else {
      null as Int?
    }
    val beTreeTable: BeTreeTable? = try {
      try {
        if (guard != null) component as? BeTreeTable else null
      }
      catch (e: RuntimeException) {
        throw rethrow(e, -679647006586912439L, 39183996023465L)
      }
    }
    catch (e: RuntimeException) {
      throw rethrow(e, -679647006586912439L, 39183996023465L)
    }
    val tableRowHeight: Int? = try {
      // A BeTreeTable's own rowHeight takes precedence over the tree renderer height.
      if (beTreeTable != null) beTreeTable.rowHeight else expr
    }
    catch (e: RuntimeException) {
      throw rethrow(e, -679647006586912439L, 39183996023465L)
    }
    val rowHeight: Int = tableRowHeight ?: BeMagicMargin.defaultRowHeight
    // Suppose visibleRowsCount is 10, rowCount is 25, the measured height is 16 and
    // defaultRowHeight were 20. Then min gives 10 rows and max gives 20 pixels per row, at the
    // component's current width.
    owner.scrollPane.preferredSize = owner.preferredSize(component.size.width,
                                 Math.min(owner.viewModel.configuration.visibleRowsCount, rowCount),
                                 Math.max(rowHeight, BeMagicMargin.defaultRowHeight))
    // Deferred so that the popup packs after the new preferred size has been set on the scroll
    // pane.
    ApplicationManager.getApplication().invokeLater {
      val popupGuard = encodedString(1487777875053502056L, 83208917424079L)
      val popupContainer: JBPopup? = PopupUtil.getPopupContainerFor(component)
      try {
        // There is nothing to repack when the component does not sit inside a popup.
        if (popupGuard != null && popupContainer == null) {
          return@invokeLater
        }
      }
      catch (e: RuntimeException) {
        throw rethrow(e, 1438855010579581496L, 83208917424079L)
      }
      try {
        try {
          // Skips a popup that has already been disposed.
          if (popupGuard != null && popupContainer!!.isDisposed) {
            return@invokeLater
          }
        }
        catch (e: RuntimeException) {
          throw rethrow(e, 1438855010579581496L, 83208917424079L)
        }
      }
      catch (e: RuntimeException) {
        throw rethrow(e, 1438855010579581496L, 83208917424079L)
      }
      // pack(true, true) refits both the width and the height to the new preferred size.
      popupContainer!!.pack(true, true)
    }
  }

  private fun identity(e: RuntimeException): RuntimeException = e

  companion object {
    /**
     * On first use, links a call site of type (long, long) -> String through the bootstrap under
     * the name "Q" and caches it in slot 0. Each call then invokes its target with the two keys,
     * and a cached LinkageError is rethrown on every later call.
     */
    private fun encodedString(p0: Long, p1: Long): String? {
      val linked: CallSiteLinkage = CallSiteLinkage.cells.get(0) ?: try {
        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", stringType()) as Any, null)
      }
      catch (error: LinkageError) {
        CallSiteLinkage.keep(0, null, error)
      }
      try {
        val target: MethodHandle = ((linked.get()) as CallSite).target
        return target.invokeExact(p0, p1) as String?
      }
      catch (t: Throwable) {
        throw CallSiteLinkage.pass(t)
      }
    }

    /**
     * Finds the static method a on CallSiteBootstrap with the bootstrap shape (Lookup, String,
     * MethodType) -> CallSite and caches it, or the mapped error, in slot 1. The check and the
     * store are not locked, so racing threads may both look it up, but keep retains only the first
     * result.
     */
    private fun bootstrapHandle(): MethodHandle {
      var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(1)
      if (linked == null) {
        linked = try {
          val handle: MethodHandle = MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType())
          CallSiteLinkage.keep(1, handle as Any?, null)
        }
        catch (error: ReflectiveOperationException) {
          CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
        }
        catch (error: LinkageError) {
          CallSiteLinkage.keep(1, null, error)
        }
      }
      return linked.get() as MethodHandle
    }

    private fun bootstrapType(): MethodType = MethodType.methodType(CallSite::class.java,
                                                                    MethodHandles.Lookup::class.java,
                                                                    String::class.java,
                                                                    MethodType::class.java)

    private fun stringType(): MethodType = MethodType.methodType(String::class.java,
                                                                 java.lang.Long.TYPE,
                                                                 java.lang.Long.TYPE)

    private fun failureType(): MethodType = MethodType.methodType(RuntimeException::class.java,
                                                                  Any::class.java,
                                                                  java.lang.Long.TYPE,
                                                                  java.lang.Long.TYPE)

    /**
     * Follows the same pattern as encodedString but uses slot 2 and the type (Object, long, long)
     * -> RuntimeException. Callers pass the caught exception and a key pair, then throw whatever
     * comes back.
     */
    private fun rethrow(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val linked: CallSiteLinkage = CallSiteLinkage.cells.get(2) ?: try {
        CallSiteLinkage.keep(2,
                             CallSiteLinkage.site(bootstrapHandle(),
                                                  MethodHandles.lookup(), "Q",
                                                  failureType()) as Any?,
                             null)
      }
      catch (error: LinkageError) {
        CallSiteLinkage.keep(2, null, error)
      }
      try {
        val target: MethodHandle = ((linked.get()) as CallSite).target
        return target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (t: Throwable) {
        throw CallSiteLinkage.pass(t)
      }
    }
  }
}
