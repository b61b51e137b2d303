/*
 * Caches the outcome of linking a call site or method handle, either the value or the
 * LinkageError, in one of 20 shared cells that are each set once. It also runs bootstrap methods,
 * checks what they return, and maps reflective lookup failures to linkage errors.
 */
package com.jetbrains.rdserver.vcs

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class BootstrapLinkage(private val value: Any?, private val err: LinkageError?) {
  fun get(): Any? {
    // A stored error is rethrown on every call, so a failed link fails the same way each time.
    if (err != null) {
      throw err
    }

    return value
  }

  companion object {
    val cells = AtomicReferenceArray<BootstrapLinkage>(20)

    fun capture(id: Int, value: Any?, err: LinkageError?): BootstrapLinkage {
      // First writer wins; a later result for the same id is dropped and the stored one returned.
      cells.compareAndSet(id, null, BootstrapLinkage(value, err))
      return cells[id]
    }

    fun unavailable(cause: ReflectiveOperationException): LinkageError {
      val cause2 = cause.cause

      // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
      // that exception.
      if(cause2 is LinkageError) return cause2

      val result = initErrorCause(cause)
      result.initCause( if(cause.cause != null ) cause.cause else cause)
      return result

    }

    fun initErrorCause(cause: ReflectiveOperationException): LinkageError {
      var error: LinkageError = IncompatibleClassChangeError(cause.message)

      if (cause is IllegalAccessException) {
        error = IllegalAccessError(cause.message)
      }

      if (cause is NoSuchMethodException) {
        error = NoSuchMethodError(cause.message)
      }

      if (cause is NoSuchFieldException) {
        error = NoSuchFieldError(cause.message)
      }

      return error
    }

    fun invokeBootstrap(bootstrapMethod: MethodHandle?, vararg metadata: Any?): Any? {
      return try {
        val result = bootstrapMethod!!.invokeWithArguments(*metadata)

        if (result !is CallSite) {
          throw ClassCastException()
        }

        // metadata is lookup, name and type, so index 2 is the requested MethodType.
        val expected = metadata[2]
        val actual = result.target!!.type()
        if (actual != expected) {
          throw WrongMethodTypeException()
        }
        result
      } catch (error: Error) {
        throw error
      } catch (error: Throwable) {
        // BootstrapMethodError is a LinkageError, so callers cache it.
        throw BootstrapMethodError(error)
      }
    }

    fun invokeConstant(bootstrapMethod: MethodHandle?, vararg metadata: Any?): Any? {
      return try {
        val handleType = bootstrapMethod!!.type()
        if (handleType.parameterCount() < 2 || handleType.parameterType(0) != MethodHandles.Lookup::class.java) {
          throw BootstrapMethodError()
        }

        MethodHandles.identity(metadata[2] as Class<*>).invoke(bootstrapMethod.invokeWithArguments(*metadata))
      } catch (error: Error) {
        throw error
      } catch (error: Throwable) {
        throw BootstrapMethodError(error)
      }
    }
  }
}
