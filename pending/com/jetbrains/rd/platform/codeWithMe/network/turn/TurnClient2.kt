/*
 * Runs as a no-argument callback that writes one debug message to the shared TurnClient logger. It
 * logs only when a dynamically linked call returns a non-null array and debug logging is enabled.
 * Each linked call is resolved lazily through a static bootstrap method on ModelBootstrap, whose
 * handle is looked up once. Each resolved call site, or the LinkageError raised while resolving
 * it, is stored in a fixed slot of CallSiteLinkage.cells, so later calls reuse the first outcome
 * instead of linking again.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.ModelBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal object TurnClient2 : () -> Unit {
  /**
   * Computed once when the object is initialised and interned, so every invoke passes the same
   * string instance to the logger.
   */
  private val logMessage: String = decodeLogMessage("")

  private fun passThrough(e: RuntimeException): RuntimeException {
    return e
  }

  // XOR-decodes an obfuscated string with a key that depends on the character position.
  private fun decodeLogMessage(encoded: String): String {
    val chars = encoded.toCharArray()
    var index = 0
    do {
      // The key repeats with period 7 and is combined with 56 before the XOR; for example, index 9
      // gives 9 % 7 = 2, key 64, effective mask 56 xor 64 = 120.
      val key = when (index % 7) {
        0 -> 54
        1 -> 103
        2 -> 64
        3 -> 68
        4 -> 119
        5 -> 114
        else -> 55
      }
      chars[index] = (chars[index].code xor (56 xor key)).toChar()
      index++
    } while (index < chars.size)
    return String(chars).intern()
  }

  override fun invoke() {
    val traceClocks = 104473140460323L
    val logger: Logger = TurnClient.logger
    // Only the nullness of this array is used; a null result ends invoke without logging.
    val categories = fetchLogs(-570876024372213739L, traceClocks)

    try {
      // The null check and isDebugEnabled sit inside the try, so a RuntimeException from either
      // goes to wrapRuntime, and the exception it returns is thrown instead.
      if (categories == null || !logger.isDebugEnabled) return
    } catch (e: RuntimeException) {
      throw wrapRuntime(e, -536816021832594300L, traceClocks)
    }

    // The explicit null Throwable selects the debug(String, Throwable) overload.
    logger.debug(logMessage, null as Throwable?)
  }

  // Dynamically linked call; a null result skips the logging.
  private fun fetchLogs(siteKey: Long, methodKey: Long): Array<String>? {
    // Slot 0 is read first, and linking is attempted only while the slot is empty.
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(0)
    val linkage = if (linked != null) linked else try {
      // site requires the bootstrap to return a CallSite whose target type equals fetchLogsType;
      // keep stores with compareAndSet, so threads that link concurrently all get whichever entry
      // was stored first.
      CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fetchLogsType()), null)
    } catch (error: LinkageError) {
      // A linking failure is cached too, so every later call rethrows the same LinkageError from
      // get() instead of retrying.
      CallSiteLinkage.keep(0, null, error)
    }

    try {
      // invokeExact needs the target type (long, long) -> String[] to match exactly, which site
      // has already checked.
      return (linkage.get() as CallSite).target.invokeExact(siteKey, methodKey) as Array<String>?
    } catch (thrown: Throwable) {
      // pass rethrows the Throwable unchanged; its RuntimeException return type only lets this be
      // written as a throw expression.
      throw CallSiteLinkage.pass(thrown)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(1)
    val linkage = if (linked != null) linked else try {
      // The bootstrap is a static method on ModelBootstrap with type (Lookup, String, MethodType)
      // -> CallSite, as built by bootstrapType.
      CallSiteLinkage.keep(
        1,
        MethodHandles.lookup().findStatic(ModelBootstrap::class.java, "", bootstrapType()),
        null
      )
    } catch (error: ReflectiveOperationException) {
      // A reflective lookup failure is turned into the matching LinkageError before caching, so
      // get() can throw it.
      CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
    } catch (error: LinkageError) {
      CallSiteLinkage.keep(1, null, error)
    }

    return linkage.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)

    return MethodType.methodType(CallSite::class.java, parameters)
  }

  private fun fetchLogsType(): MethodType {
    val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)

    return MethodType.methodType(Array<String>::class.java, parameters)
  }

  /**
   * Uses slot 2, linked the same way as fetchLogs but with type (Object, long, long) ->
   * RuntimeException.
   */
  private fun wrapRuntime(thrown: Any?, siteKey: Long, methodKey: Long): RuntimeException {
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(2)
    val linkage = if (linked != null) linked else try {
      CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType()), null)
    } catch (error: LinkageError) {
      CallSiteLinkage.keep(2, null, error)
    }

    try {
      return (linkage.get() as CallSite).target.invokeExact(thrown, siteKey, methodKey) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLinkage.pass(thrown)
    }
  }

  private fun runtimeType(): MethodType {
    val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)

    return MethodType.methodType(RuntimeException::class.java, parameters)
  }

  // Caches the linked call sites and the bootstrap handle, or the error raised while linking them.
  private class CallSiteLinkage(val value: Any?, val error: LinkageError?) {
    companion object {
      /**
       * One slot per linked target: 0 for fetchLogs, 1 for the bootstrap handle, 2 for
       * wrapRuntime.
       */
      val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(3)

      inline fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
        // Only the first entry stored in a slot is kept; a thread that loses the race discards its
        // own result and returns the stored one.
        cells.compareAndSet(cell, null, CallSiteLinkage(value, error))

        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)

          if (made !is CallSite) throw ClassCastException()
          // arguments[2] is the MethodType that the caller passes after the lookup and the name.
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()

          return made
        } catch (error: Error) {
          // Errors pass through unchanged; any other Throwable is wrapped in BootstrapMethodError,
          // a LinkageError, so callers cache it as a failure.
          throw error
        } catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
            throw BootstrapMethodError()
          }

          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (error: Error) {
          throw error
        } catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun failure(thrown: ReflectiveOperationException): LinkageError {
        // For example, a ReflectiveOperationException whose cause is a NoSuchMethodError returns
        // that error directly, and a bare NoSuchMethodException becomes a NoSuchMethodError whose
        // cause is that exception.
        if (thrown.cause is LinkageError) return thrown.cause as LinkageError

        var error: LinkageError = IncompatibleClassChangeError(thrown.message)

        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)

        error.initCause(if (thrown.cause == null) thrown else thrown.cause)

        return error
      }

      @Throws(Throwable::class)
      inline fun pass(thrown: Throwable): RuntimeException {
        throw thrown
      }
    }

    /**
     * Throws the cached linking error on every read, so a failed slot fails the same way each
     * time.
     */
    inline fun get(): Any? {
      if (error != null) throw error

      return value
    }
  }
}
