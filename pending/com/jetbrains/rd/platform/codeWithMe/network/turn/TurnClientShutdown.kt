/*
 * Runs as a callback that logs a debug message and then hands shutdown work for the given
 * TurnClient to its launchApplicationBackground. That work terminates the client's socket lifetime
 * and then checks whether an allocation is still active. A dynamically linked call runs first, and
 * a null result ends the handler before any logging or shutdown. If an allocation remains after
 * termination, an IllegalStateException built from errorPrefix and the relayed address goes to a
 * second linked call, and the exception that call returns is thrown instead. Linked call sites and
 * the bootstrap handle are resolved lazily and cached, together with any linking error, in four
 * slots of CallSiteLinkage.cells shared by all instances.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.ModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.network.turn.data.AllocationInfo
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class TurnClientShutdown(private val client: TurnClient) : () -> Unit {
  companion object {
    /**
     * Both strings live in the companion, so they are computed once per class rather than per
     * instance.
     */
    private val logMessage = decodeLogMessage("")

    private val errorPrefix = decodeErrorPrefix("")

    private fun passThrough(e: RuntimeException): RuntimeException = e

    private fun passThrough(e: IllegalStateException): IllegalStateException {
      return e
    }

    // XOR-decodes an obfuscated string with a key that depends on the character position.
    private fun decodeLogMessage(encoded: String): String {
      val chars = encoded.toCharArray()
      var index = 0
      do {
        // The key repeats every 7 characters and is combined with 104; for example, index 3 gives
        // key 1 and effective mask 104 xor 1 = 105.
        val key = when (index % 7) {
          0 -> 117
          1 -> 53
          2 -> 1
          3 -> 1
          4 -> 27
          5 -> 17
          else -> 63
        }
        chars[index] = (chars[index].code xor (104 xor key)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    // XOR-decodes an obfuscated string with a key that depends on the character position.
    private fun decodeErrorPrefix(encoded: String): String {
      val chars = encoded.toCharArray()
      var index = 0
      do {
        // Same scheme with base 35; index 0 gets mask 35 xor 92 = 127.
        val key = when (index % 7) {
          0 -> 92
          1 -> 48
          2 -> 23
          3 -> 104
          4 -> 8
          5 -> 43
          else -> 51
        }
        chars[index] = (chars[index].code xor (35 xor key)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    // Dynamically linked call; a null result skips the rest of the handler.
    private fun fetchLogs(siteKey: Long, methodKey: Long): Array<String>? {
      // Slot 0 is read first, and linking is attempted only while it is empty; keep's
      // compareAndSet makes concurrent linkers share the first stored entry.
      var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(0)
      val linkage = if (linked != null) linked else try {
        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fetchLogsType()), null)
      } catch (error: LinkageError) {
        // A failure is cached, so later calls rethrow the same LinkageError instead of linking
        // again.
        CallSiteLinkage.keep(0, null, error)
      }

      try {
        // invokeExact requires the target type (long, long) -> String[], which site checked when
        // linking.
        return (linkage.get() as CallSite).target.invokeExact(siteKey, methodKey) as Array<String>?
      } catch (thrown: Throwable) {
        throw CallSiteLinkage.pass(thrown)
      }
    }

    private fun bootstrapHandle(): MethodHandle {
      var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(1)
      val linkage = if (linked != null) linked else try {
        // Slot 1 holds the static ModelBootstrap method handle that all linked calls in this class
        // share.
        CallSiteLinkage.keep(
          1,
          MethodHandles.lookup().findStatic(ModelBootstrap::class.java, "", bootstrapType()),
          null
        )
      } catch (error: ReflectiveOperationException) {
        // A reflective failure is converted to a LinkageError so it can be cached and thrown by
        // get().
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
     * Slot 2, with type (Object, long, long) -> RuntimeException; its result is thrown by the
     * caller rather than returned.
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

    /**
     * Slot 3, with type (Object, long, long) -> IllegalStateException; only the background task in
     * invoke calls it.
     */
    private fun rethrowIllegal(thrown: Any?, siteKey: Long, methodKey: Long): IllegalStateException {
      var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(3)
      val linkage = if (linked != null) linked else try {
        CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", illegalStateType()), null)
      } catch (error: LinkageError) {
        CallSiteLinkage.keep(3, null, error)
      }

      try {
        return (linkage.get() as CallSite).target.invokeExact(thrown, siteKey, methodKey) as IllegalStateException
      } catch (thrown: Throwable) {
        throw CallSiteLinkage.pass(thrown)
      }
    }

    private fun illegalStateType(): MethodType {
      val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)

      return MethodType.methodType(IllegalStateException::class.java, parameters)
    }
  }

  override fun invoke() {
    // Passed as the second argument to both linked calls made directly in invoke; the background
    // task declares its own value.
    val traceClocks = 121373695630358L
    val logger: Logger = TurnClient.logger
    val categories = fetchLogs(6856420511135461152L, traceClocks)

    // The early return for a null array is inside the try, so the null check and isDebugEnabled
    // share the wrapRuntime path for any RuntimeException.
    val debugEnabled = try {
      if (categories == null) return
      logger.isDebugEnabled
    } catch (e: RuntimeException) {
      throw wrapRuntime(e, 6897557007180679121L, traceClocks)
    }

    // The debug flag is read inside the try but logged outside it, so an exception from debug
    // itself is not passed to wrapRuntime.
    if (debugEnabled) {
      logger.debug(logMessage, null as Throwable?)
    }

    // The shutdown steps are passed as a lambda to the client's launchApplicationBackground rather
    // than run directly in invoke.
    client.launchApplicationBackground {
      val traceClocks = 137328763916075L
      // The lifetime is terminated before the allocation is read, so the check sees the state
      // after termination.
      client.socketLifetime.terminate()
      val activeAllocation: AllocationInfo? = client.activeAllocationOrNull
      try {
        if (activeAllocation != null) {
          val relayedAddress = activeAllocation.relayedAddress
          // The relayed address is appended by string concatenation, so its string form ends up in
          // the message after errorPrefix.
          throw IllegalStateException(errorPrefix + relayedAddress)
        }
      } catch (e: IllegalStateException) {
        // The caught exception goes to rethrowIllegal, and the IllegalStateException it returns is
        // thrown in its place.
        throw rethrowIllegal(e, -3839965584149599978L, traceClocks)
      }
    }
  }

  // Caches the linked call sites and the bootstrap handle, or the error raised while linking them.
  private class CallSiteLinkage(val value: Any?, val error: LinkageError?) {
    companion object {
      /**
       * Four slots: 0 for fetchLogs, 1 for the bootstrap handle, 2 for wrapRuntime and 3 for
       * rethrowIllegal.
       */
      val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(4)

      inline fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
        // Only the first stored entry survives; later stores into a filled slot are ignored, and
        // the caller gets the stored one.
        cells.compareAndSet(cell, null, CallSiteLinkage(value, error))

        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)

          if (made !is CallSite) throw ClassCastException()
          // arguments[2] is the caller's expected MethodType, so a bootstrap that returns a site
          // of any other type is rejected.
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()

          return made
        } catch (error: Error) {
          // Errors pass through; any other Throwable becomes a BootstrapMethodError, which callers
          // catch as a LinkageError and cache.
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
        // A LinkageError cause is reused directly; otherwise the exception type picks
        // IllegalAccessError, NoSuchMethodError, NoSuchFieldError or the
        // IncompatibleClassChangeError default.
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
     * Rethrows the cached error on every read, so a slot that failed to link keeps failing the
     * same way.
     */
    inline fun get(): Any? {
      if (error != null) throw error

      return value
    }
  }
}
