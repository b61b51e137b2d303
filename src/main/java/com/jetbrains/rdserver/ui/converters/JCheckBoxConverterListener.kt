/*
 * Copies a Swing checkbox's selection into a BeCheckbox property whenever its item state changes,
 * optionally running the before and after callbacks from TrackOptions around the write. Both
 * callbacks are skipped when the timestamps lookup returns a non-null array. The timestamps lookup
 * and the four error translators are reached through call sites that a bootstrap method links on
 * first use. Those call sites, and the bootstrap handle, are cached in one shared six-slot
 * AtomicReferenceArray. A linkage failure is cached as well, so every later use of that slot
 * rethrows the same error.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.ActionTimestamp
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JCheckBox

internal class JCheckBoxConverterListener(
  private val checkbox: BeCheckbox,
  private val box: JCheckBox,
  private val trackOptions: TrackOptions,
  private val label: BeRichText,
  private val lifetime: Lifetime,
) : ItemListener {
  /**
   * The new value is read from box.isSelected, not from the event, so the property follows the
   * component's current state. An error while reading beforeComponentChange is first translated
   * through slot 2; the resulting exception is thrown inside the outer try, so slot 3 translates
   * it again.
   */
  override fun itemStateChanged(e: ItemEvent) {
    val salt = 113014643678121L
    // The lookup runs once per event, and its single result gates both callbacks.
    val timestamps = actionTimestamps(-2363603449263223646L, salt)
    try {
      val beforeComponentChange = try {
        trackOptions.beforeComponentChange
      }
      catch (thrown: RuntimeException) {
        throw translateBeforeAccessError(thrown, -2381508872609449795L, salt)
      }
      // A non-null array skips the callback, but the property below is still set.
      if (timestamps == null) {
        beforeComponentChange?.invoke()
      }
    }
    catch (thrown: RuntimeException) {
      throw translateBeforeChangeError(thrown, -2381508872609449795L, salt)
    }

    try {
      val afterComponentChange = try {
        // The set comes before afterComponentChange is read, so a failure in the set is translated
        // as an after-access error, and then again as an after-change error.
        checkbox.property.set(box.isSelected)
        trackOptions.afterComponentChange
      }
      catch (thrown: RuntimeException) {
        throw translateAfterAccessError(thrown, -2381508872609449795L, salt)
      }
      if (timestamps == null) {
        // A null callback is skipped by the safe call.
        afterComponentChange?.invoke()
      }
    }
    catch (thrown: RuntimeException) {
      throw translateAfterChangeError(thrown, -2381508872609449795L, salt)
    }
  }

  private fun unwrapError(thrown: RuntimeException): RuntimeException {
    return thrown
  }

  // Each call site is linked once through the bootstrap and cached in its own cell.
  private fun actionTimestamps(key: Long, salt: Long): Array<ActionTimestamp>? {
    // Slot 0 holds the call site linked under the name "Q" with the type (long, long) ->
    // ActionTimestamp array. If linking fails, the LinkageError is stored, and linked.get()
    // rethrows it on this call and on every later one.
    var linked = LinkageCell.cells.get(0)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", timestampsType()), null)
      }
      catch (error: LinkageError) {
        LinkageCell.keep(0, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(key, salt) as Array<ActionTimestamp>?
    }
    catch (thrown: Throwable) {
      // Anything the target throws is rethrown unchanged by pass.
      throw LinkageCell.pass(thrown)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    // Slot 1 caches the handle to the static method a on CallSiteBootstrap that every call site is
    // linked through. A ReflectiveOperationException is turned into a LinkageError by failure so
    // that it can be cached like any other linkage error.
    var linked = LinkageCell.cells.get(1)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType()), null)
      }
      catch (error: ReflectiveOperationException) {
        LinkageCell.keep(1, null, LinkageCell.failure(error))
      }
      catch (error: LinkageError) {
        LinkageCell.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    // This is the usual bootstrap shape (Lookup, String, MethodType) -> CallSite.
    val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
    return MethodType.methodType(CallSite::class.java, parameters)
  }

  private fun timestampsType(): MethodType {
    val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
    return MethodType.methodType(Array<ActionTimestamp>::class.java, parameters)
  }

  private fun translateBeforeAccessError(value: Any, key: Long, salt: Long): RuntimeException {
    // Each translator keeps its own slot (2 to 5) even though all four share translatorType. value
    // is the caught exception, and the caller throws whatever RuntimeException the target returns.
    var linked = LinkageCell.cells.get(2)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", translatorType()), null)
      }
      catch (error: LinkageError) {
        LinkageCell.keep(2, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(value, key, salt) as RuntimeException
    }
    catch (thrown: Throwable) {
      throw LinkageCell.pass(thrown)
    }
  }

  private fun translatorType(): MethodType {
    val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
    return MethodType.methodType(RuntimeException::class.java, parameters)
  }

  private fun translateBeforeChangeError(value: Any, key: Long, salt: Long): RuntimeException {
    var linked = LinkageCell.cells.get(3)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", translatorType()), null)
      }
      catch (error: LinkageError) {
        LinkageCell.keep(3, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(value, key, salt) as RuntimeException
    }
    catch (thrown: Throwable) {
      throw LinkageCell.pass(thrown)
    }
  }

  private fun translateAfterAccessError(value: Any, key: Long, salt: Long): RuntimeException {
    var linked = LinkageCell.cells.get(4)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", translatorType()), null)
      }
      catch (error: LinkageError) {
        LinkageCell.keep(4, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(value, key, salt) as RuntimeException
    }
    catch (thrown: Throwable) {
      throw LinkageCell.pass(thrown)
    }
  }

  private fun translateAfterChangeError(value: Any, key: Long, salt: Long): RuntimeException {
    var linked = LinkageCell.cells.get(5)
    if (linked == null) {
      linked = try {
        LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", translatorType()), null)
      }
      catch (error: LinkageError) {
        LinkageCell.keep(5, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(value, key, salt) as RuntimeException
    }
    catch (thrown: Throwable) {
      throw LinkageCell.pass(thrown)
    }
  }

  /**
   * Holds either a linked value or the LinkageError from linking it, never both.
   */
  private class LinkageCell private constructor(
    private val value: Any?,
    private val error: LinkageError?,
  ) {
    fun get(): Any? {
      if (error != null) {
        throw error
      } else {
        return value
      }
    }

    companion object {
      /**
       * The slots are: 0 for timestamps, 1 for the bootstrap handle, and 2 to 5 for the
       * translators.
       */
      val cells: AtomicReferenceArray<LinkageCell?> = AtomicReferenceArray<LinkageCell?>(6)

      fun keep(cell: Int, value: Any?, error: LinkageError?): LinkageCell {
        // compareAndSet lets the first writer win when threads race. Each caller then reads the
        // slot back, so all threads share one cell even if their own result was discarded.
        cells.compareAndSet(cell, null, LinkageCell(value, error))
        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): CallSite {
        try {
          val site = bootstrap.invokeWithArguments(*arguments)
          if (site !is CallSite) {
            throw ClassCastException()
          }

          // arguments[2] is the MethodType that was asked for. A site whose target has any other
          // type is rejected.
          if (site.target.type() != arguments[2]) {
            throw WrongMethodTypeException()
          }

          return site
        }
        catch (thrown: Error) {
          // Errors pass through unchanged. Any other throwable, including the ClassCastException
          // and WrongMethodTypeException above, is wrapped in BootstrapMethodError.
          throw thrown
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * Requires a bootstrap handle with at least two parameters, the first being Lookup.
       * arguments[2] is taken as a Class, and the bootstrap result is passed through an identity
       * handle of that class, which checks that it fits the class.
       */
      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
            throw BootstrapMethodError()
          }

          val index = MethodHandles.identity(arguments[2] as Class<*>)
          val value = bootstrap.invokeWithArguments(*arguments)
          return index.invoke(value)
        }
        catch (thrown: Error) {
          throw thrown
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun failure(value: ReflectiveOperationException): LinkageError {
        // A LinkageError cause is returned as it is. Otherwise the exception type selects the
        // error. For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
        // whose cause is that exception. Types not matched below fall back to
        // IncompatibleClassChangeError.
        if (value.cause is LinkageError) {
          return value.cause as LinkageError
        } else {
          var linkError: LinkageError = IncompatibleClassChangeError(value.message)

          if (value is IllegalAccessException) {
            linkError = IllegalAccessError(value.message)
          }

          if (value is NoSuchMethodException) {
            linkError = NoSuchMethodError(value.message)
          }

          if (value is NoSuchFieldException) {
            linkError = NoSuchFieldError(value.message)
          }

          linkError.initCause(if (value.cause != null) value.cause else value)
          return linkError
        }
      }

      fun pass(value: Throwable): RuntimeException {
        // Always throws its argument, so it never returns. Writing throw pass(...) at call sites
        // marks those branches as ending, and Kotlin allows the Throwable through without
        // declaring it.
        throw value
      }
    }
  }
}
