/*
 * Selects the entry in a Swing combo box that matches a given BeControl, wrapping the change in
 * the before and after callbacks held by TrackOptions. invoke first asks a dynamically linked call
 * site for timestamps, and it does nothing when that returns null and modelChangeTrack is off.
 * Each outside step goes through a CallSite or MethodHandle that is linked on first use and cached
 * in one slot of LinkageCell.cells. The timestamp site and every exception helper are among these,
 * so each is bootstrapped once and later calls reuse it or rethrow the stored linkage error. A
 * RuntimeException raised while reading a TrackOptions property is turned into an exception by a
 * Failure helper, then passed through a Rethrow helper, and the result is thrown.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rdserver.actions.ActionTimestamp
import java.awt.Component
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JComboBox

/**
 * items lists values in the same order as the combo box entries, so the position of the given
 * control in items becomes the selected index. defaultBox is used whenever the provider does not
 * yield a JComboBox.
 */
private class JComboBoxConverterSelectItem(private val trackOptions: TrackOptions, private val defaultBox: JComboBox<*>, private val items: List<Any?>) : (BeControl) -> Unit {
  override fun invoke(it: BeControl) {
    // The returned timestamps decide two things. Null means the callbacks are invoked, while
    // non-null means each property value read from trackOptions is itself taken as the result.
    val activityline = linkTimestamps(5636490920488050088L, 135541149420195L);
    try {
      // With no timestamps and tracking turned off, the selection is left untouched and no
      // callback runs.
      if (activityline == null && !trackOptions.modelChangeTrack) return
    }
    catch (e: RuntimeException) {
      // If trackCheckFailure itself throws a RuntimeException, that exception takes its place, so
      // trackCheckRethrow gets something to wrap either way.
      throw trackCheckRethrow(try { trackCheckFailure(e, 5762608143911175175L, 135541149420195L) } catch (failure: RuntimeException) { failure }, 5762608143911175175L, 135541149420195L)
    }

    // Reading a property and running it are guarded separately. A read failure goes through
    // beforeChangeFailure and then beforeChangeRethrow, while a failure inside the callback goes
    // straight to beforeChangeRethrow.
    val beforeModelChange = try {
      trackOptions.beforeModelChange
    }
    catch (e: RuntimeException) {
      throw beforeChangeRethrow(try { beforeChangeFailure(e, 5762608143911175175L, 135541149420195L) } catch (failure: RuntimeException) { failure }, 5762608143911175175L, 135541149420195L)
    }
    val beforeResult = try {
      // A null callback yields a null result, which passes the Unit? check below.
      if (activityline == null) (beforeModelChange as (() -> Any?)?)?.invoke() else beforeModelChange
    }
    catch (e: RuntimeException) {
      throw beforeChangeRethrow(e, 5762608143911175175L, 135541149420195L)
    }
    // an uninvoked callback is not a Unit result and fails here
    beforeResult as Unit?

    val modelChangeComponentProvider = try {
      trackOptions.modelChangeComponentProvider
    }
    catch (e: RuntimeException) {
      throw providerRethrow(try { providerFailure(e, 5762608143911175175L, 135541149420195L) } catch (failure: RuntimeException) { failure }, 5762608143911175175L, 135541149420195L)
    }
    val _modelChangeComponent = try {
      if (activityline == null) (modelChangeComponentProvider as (() -> Any?)?)?.invoke() else modelChangeComponentProvider
    }
    catch (e: RuntimeException) {
      throw providerRethrow(e, 5762608143911175175L, 135541149420195L)
    }
    // The provider's result must be a Component or null, or this cast throws. A component that is
    // not a JComboBox, or no component at all, sends the selection to defaultBox.
    val modelChangeComponent = _modelChangeComponent as Component?
    val box = modelChangeComponent as? JComboBox<*> ?: defaultBox

    val afterModelChange = try {
      // indexOf gives -1 when the control is not in items, and in Swing that clears the selection.
      // This assignment shares a try block with reading afterModelChange, so a failure here is
      // reported through the after-change helpers.
      box.selectedIndex = items.indexOf(it)
      trackOptions.afterModelChange
    }
    catch (e: RuntimeException) {
      throw afterChangeRethrow(try { afterChangeFailure(e, 5762608143911175175L, 135541149420195L) } catch (failure: RuntimeException) { failure }, 5762608143911175175L, 135541149420195L)
    }
    val afterResult = try {
      if (activityline == null) (afterModelChange as (() -> Any?)?)?.invoke() else afterModelChange
    }
    catch (e: RuntimeException) {
      throw afterChangeRethrow(e, 5762608143911175175L, 135541149420195L)
    }
    // an uninvoked callback is not a Unit result and fails here
    afterResult as Unit?
  }

  /**
   * Holds the outcome of one linking attempt, either the linked value or the LinkageError it
   * failed with, so a failed link is remembered rather than retried.
   */
  private class LinkageCell(private val value: Any?, private val error: LinkageError?) {
  
    val get: Any?
      get() {
        // Rethrows the stored error on every read, so each later call through this slot fails the
        // same way.
        if (error != null) throw error
        
        return value
      }
  
    companion object {
  
      /**
       * One slot per linked target, shared by all instances. Slot 0 holds the timestamp site, slot
       * 1 the bootstrap handle, and slots 2 to 7, 10 and 11 the exception helpers.
       */
      val cells = AtomicReferenceArray<LinkageCell>(12);
  
      /**
       * compareAndSet from null lets only the first stored cell stay. A thread that loses the race
       * gets that stored cell back, so all callers share one outcome.
       */
      fun keep(cell: Int, value: Any?, error: LinkageError?): LinkageCell {
        cells.compareAndSet(cell, null, LinkageCell(value, error))
        return cells.get(cell)
      }
  
      /**
       * Runs the bootstrap with lookup, name and type in that order. It accepts the result only if
       * it is a CallSite whose target has exactly the requested type, arguments[2], which is what
       * lets callers use invokeExact on the target.
       */
      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          if ((made as CallSite).getTarget().type() != arguments[2]) throw WrongMethodTypeException()
          
          return made
        }
        catch (error: Error) {
          // Errors pass through unchanged. Any other throwable is wrapped in BootstrapMethodError,
          // which is itself a LinkageError and so fits the callers' catch blocks.
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }
  
      /**
       * Requires a bootstrap with at least two parameters whose first is a Lookup. It then casts
       * the bootstrap's result to the class in arguments[2] by passing it through an identity
       * handle of that type.
       */
      private fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
          
          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }
  
      /**
       * Maps a reflective failure onto a LinkageError. A LinkageError cause is returned as is.
       * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
       * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
       * becomes IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause
       * becomes a NoSuchMethodError whose cause is that exception.
       */
      fun failure(thrown: java.lang.ReflectiveOperationException): LinkageError {
        if (thrown.cause is LinkageError) return thrown.cause as LinkageError
        
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        error.initCause(if (thrown.cause != null) thrown.cause else thrown)
        
        return error
      }
  
      /**
       * Never returns. The declared return type lets callers write throw passException(x), and the
       * original throwable propagates unwrapped.
       */
      fun passException(thrown: Throwable): java.lang.RuntimeException {
        throw thrown
      }
    }
  }

  /**
   * Links slot 0 on first use, then calls the site's target with both longs. If linking failed,
   * the cached error is thrown here on this call and every later one.
   */
  private fun linkTimestamps(p0: Long, p1: Long): Array<ActionTimestamp>? {
    var linked = LinkageCell.cells.get(0)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(0, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", timestampsType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(0, null, error)
      }
      
    }
    
    try {
      return (linked.get as CallSite).getTarget().invokeExact(p0, p1) as Array<ActionTimestamp>?
    }
    catch (thrown: Throwable) {
      throw LinkageCell.passException(thrown)
    }
    
  }

  /**
   * Resolves the static bootstrap method on CallSiteBootstrap once and caches it in slot 1. A
   * reflective lookup failure is converted by failure(), so a failed lookup is stored as a
   * LinkageError.
   */
  private fun linkBootstrap(): MethodHandle {
    var linked = LinkageCell.cells.get(1)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
      }
      catch (error: java.lang.ReflectiveOperationException) {
        linked = LinkageCell.keep(1, null, LinkageCell.failure(error))
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(1, null, error)
      }
      
    }
    
    return linked.get as MethodHandle
  }

  /**
   * The invokedynamic bootstrap shape, taking Lookup, String and MethodType and returning
   * CallSite, which matches the argument order site() passes.
   */
  private fun bootstrapType(): MethodType {
    return MethodType.methodType(CallSite::class.java, arrayOf<Class<*>>(MethodHandles.Lookup::class.java, java.lang.String::class.java, MethodType::class.java))
  }

  /**
   * Takes two primitive longs and returns an ActionTimestamp array, matching the arguments of
   * linkTimestamps.
   */
  private fun timestampsType(): MethodType {
    return MethodType.methodType(Array<ActionTimestamp>::class.java, arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE))
  }

  /**
   * Takes Object, long and long and returns RuntimeException. All eight exception helpers share
   * it, and their first argument is the caught exception.
   */
  private fun exceptionType(): MethodType {
    return MethodType.methodType(RuntimeException::class.java, arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE))
  }

  /**
   * Uses the same link-then-invoke steps as linkTimestamps, on slot 2. It returns the exception
   * rather than throwing it, and invoke hands that result to trackCheckRethrow.
   */
  private fun trackCheckFailure(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(2)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(2, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(2, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 3. invoke throws whatever exception this returns.
   */
  private fun trackCheckRethrow(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(3)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(3, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(3, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 4, for failures while reading beforeModelChange.
   */
  private fun beforeChangeFailure(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(4)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(4, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(4, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 5. It receives both the beforeChangeFailure result and exceptions raised by the
   * beforeModelChange callback itself.
   */
  private fun beforeChangeRethrow(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(5)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(5, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(5, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 6, for failures while reading modelChangeComponentProvider.
   */
  private fun providerFailure(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(6)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(6, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(6, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 7. It also receives exceptions thrown while invoking the provider.
   */
  private fun providerRethrow(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(7)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(7, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(7, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 10. It covers failures in setting selectedIndex as well as in reading
   * afterModelChange, since both sit in one try block.
   */
  private fun afterChangeFailure(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(10)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(10, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(10, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  /**
   * Uses slot 11 and ends the after-change chain, taking the afterChangeFailure result or the
   * after callback's own exception.
   */
  private fun afterChangeRethrow(thrown: Any?, p1: Long, p2: Long): RuntimeException {
    var linked = LinkageCell.cells.get(11)
    if (linked == null) {
      try {
        linked = LinkageCell.keep(11, LinkageCell.site(linkBootstrap(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: java.lang.LinkageError) {
        linked = LinkageCell.keep(11, null, error)
      }
    }

    try {
      return (linked.get as CallSite).getTarget().invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (failure: Throwable) {
      throw LinkageCell.passException(failure)
    }
  }

  companion object {

    private val parameterName: String = run {
      val cs = "".toCharArray()
      var i = 0
      while (i < if (cs.size > 1) cs.size else 1) cs[i] = (cs[i].code xor (0 xor ((when (i % 7) {0 -> 20; 1 -> 116; 2 -> 48; 3 -> 94; 4 -> 125; 5 -> 112; else -> 39}) xor ('a'.code)))).toChar().also { i++ }
      String(cs).intern()
    }
  }
}
