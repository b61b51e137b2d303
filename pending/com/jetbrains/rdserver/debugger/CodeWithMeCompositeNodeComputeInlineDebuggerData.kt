/*
 * Links an IDE debugger value's inline data to a remote callback model. When invoked, it asks
 * outer.xValue to compute inline debugger data. When a source position arrives, it queues work
 * with invokeLater that converts the position with outer.session and starts callbackModel.computed
 * with the result. The helper methods get a marker string and wrapped exceptions through call
 * sites that are linked lazily via a bootstrap method on CallSiteBootstrap. These are cached in a
 * shared five-slot atomic array: slot 0 holds the string site, slot 1 the bootstrap handle, and
 * slots 2 to 4 the exception sites.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.jetbrains.codeWithMe.model.CWMInlineDebuggerDataCallback
import com.jetbrains.rd.ide.model.CallSiteBootstrap

internal class CodeWithMeCompositeNodeComputeInlineDebuggerData(
  private val outer: CreateValueModelInlinedLambda1,
) : (CWMInlineDebuggerDataCallback) -> Unit {
  /**
   * The callback model gets a value only when the marker, the position and the converted model are
   * all non-null; otherwise computed.start is never called.
   */
  override fun invoke(callbackModel: CWMInlineDebuggerDataCallback) {
    outer.xValue.computeInlineDebuggerData(object : XInlineDebuggerDataCallback() {
      override fun computed(position: XSourcePosition?) {
        // Conversion and starting happen in a later queued task, not inside the computed callback
        // itself.
        com.intellij.util.getApplication().invokeLater(object : java.lang.Runnable {
          override fun run() {
            val key = 75046086619361L
            val marker = siteString(-5436666615428998053L, key)
            // Runtime exceptions are passed through the linked call sites before being rethrown.
            val model = try {
              val pos = try {
                // This return leaves run() only, so a null marker or null position silently drops
                // the result.
                if (marker == null) return
                position ?: return
              } catch (e: RuntimeException) {
                throw siteRuntime(2, e, -5475428368384144699L, key)
              }
              // A null from toModel also ends run() without reporting anything.
              pos.toModel(outer.session) ?: return
            } catch (e: RuntimeException) {
              // An exception already wrapped by site 2 is caught here too, so it goes through site
              // 3 and then site 4 before leaving run().
              try {
                throw siteRuntime(3, e, -5475428368384144699L, key)
              } catch (e1: RuntimeException) {
                throw siteRuntime(4, e1, -5475428368384144699L, key)
              }
            }
            callbackModel.computed.start(model)
          }

          private fun passThrough(e: RuntimeException): RuntimeException {
            return e
          }

          // Reads slot 0 and, if it is empty, links a (long, long) to String site and stores it; a
          // LinkageError from linking is stored instead, so this and every later call rethrows it.
          private fun siteString(p0: Long, p1: Long): String? {
            val cell: BootstrapCell = BootstrapCell.cells.get(0) ?: try {
              BootstrapCell.keep(0, BootstrapCell.site(handle(), java.lang.invoke.MethodHandles.lookup(), "", typeLongLongToString()))
            } catch (cause: java.lang.LinkageError) {
              BootstrapCell.keep(0, cause = cause)
            }
            try {
              return (cell.get() as java.lang.invoke.CallSite).target.invokeExact(p0, p1) as String?
            } catch (thrown: Throwable) {
              // pass rethrows any Throwable unchanged; its Nothing return type lets the throw
              // expression compile without a value.
              throw BootstrapCell.pass(thrown)
            }
          }

          // Slot 1 caches the static bootstrap method, looked up with type (Lookup, String,
          // MethodType) to CallSite; reflective lookup failures become LinkageErrors through
          // failure so they can be stored in the cell.
          private fun handle(): java.lang.invoke.MethodHandle =
            (BootstrapCell.cells.get(1) ?: try {
              BootstrapCell.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", typeLookupStringMethodType()))
            } catch (cause: java.lang.ReflectiveOperationException) {
              BootstrapCell.keep(1, cause = BootstrapCell.failure(cause))
            } catch (cause: java.lang.LinkageError) {
              BootstrapCell.keep(1, cause = cause)
            }).get() as java.lang.invoke.MethodHandle

          private fun typeLookupStringMethodType(): java.lang.invoke.MethodType =
            java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite::class.java, java.lang.invoke.MethodHandles.Lookup::class.java, String::class.java, java.lang.invoke.MethodType::class.java)

          private fun typeLongLongToString(): java.lang.invoke.MethodType =
            java.lang.invoke.MethodType.methodType(String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)

          private fun typeObjectLongLong(): java.lang.invoke.MethodType =
            java.lang.invoke.MethodType.methodType(RuntimeException::class.java, Any::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)

          // Like siteString, but one slot per given cell index with type (Object, long, long) to
          // RuntimeException; it returns the exception so the caller decides to throw it.
          private fun siteRuntime(cell: Int, p0: Any?, p1: Long, p2: Long): RuntimeException {
            val linked: BootstrapCell = BootstrapCell.cells.get(cell) ?: try {
              BootstrapCell.keep(cell, BootstrapCell.site(handle(), java.lang.invoke.MethodHandles.lookup(), "", typeObjectLongLong()))
            } catch (cause: java.lang.LinkageError) {
              BootstrapCell.keep(cell, cause = cause)
            }
            try {
              return (linked.get() as java.lang.invoke.CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
            } catch (thrown: Throwable) {
              throw BootstrapCell.pass(thrown)
            }
          }
        })
      }
    })
  }

  // Lazily linked call sites and method handles, one per cell.
  private class BootstrapCell(
    private val value: Any?,
    private val cause: java.lang.LinkageError?,
  ) {
    /**
     * Every keep call shown passes either a value or a cause, so get either yields the linked
     * object or rethrows the stored linkage error.
     */
    fun get(): Any? {
      if (cause != null) {
        throw cause
      }
      return value
    }

    companion object {
      /**
       * Indices 0 to 4 are the ones used above; the array lives in the companion, so every
       * instance of the enclosing class shares the same links.
       */
      public val cells: java.util.concurrent.atomic.AtomicReferenceArray<BootstrapCell> = java.util.concurrent.atomic.AtomicReferenceArray<BootstrapCell>(5)

      fun keep(
        cell: Int,
        value: Any? = null,
        cause: java.lang.LinkageError? = null,
      ): BootstrapCell {
        // compareAndSet installs only into an empty slot, so when two threads link at once the
        // first stored cell wins and both return it.
        cells.compareAndSet(cell, null, BootstrapCell(value, cause))
        return cells.get(cell)
      }

      /**
       * The result must be a CallSite whose target type equals the requested type in arguments[2];
       * Errors pass through unchanged and any other throwable is wrapped in BootstrapMethodError.
       */
      fun site(bootstrap: java.lang.invoke.MethodHandle, vararg arguments: Any?): Any? {
        try {
          val site = bootstrap.invokeWithArguments(*arguments)
          if (site !is java.lang.invoke.CallSite) throw java.lang.ClassCastException()
          if (site.target.type() != arguments[2]) throw java.lang.invoke.WrongMethodTypeException()
          return site
        } catch (e: java.lang.Error) {
          throw e
        } catch (t: Throwable) {
          throw BootstrapMethodError(t)
        }
      }

      /**
       * The bootstrap must take at least two parameters with Lookup first; its result is passed
       * through an identity handle for the class in arguments[2], so a mismatched result type
       * fails and is wrapped like other non-Error throwables.
       */
      fun constant(bootstrap: java.lang.invoke.MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                .parameterType(0) !== java.lang.invoke.MethodHandles.Lookup::class.java
          ) {
            throw BootstrapMethodError()
          }
          return java.lang.invoke.MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (e: java.lang.Error) {
          throw e
        } catch (t: Throwable) {
          throw BootstrapMethodError(t)
        }
      }

      /**
       * A cause that is already a LinkageError is returned as it is; for example, a
       * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
       * exception, and any type not matched below becomes IncompatibleClassChangeError.
       */
      fun failure(e: java.lang.ReflectiveOperationException): java.lang.LinkageError {
        if (e.cause is java.lang.LinkageError) {
          return e.cause as java.lang.LinkageError
        }
        var error: java.lang.LinkageError = IncompatibleClassChangeError(e.message)
        if (e is IllegalAccessException) {
          error = IllegalAccessError(e.message)
        }
        if (e is NoSuchMethodException) {
          error = NoSuchMethodError(e.message)
        }
        if (e is NoSuchFieldException) {
          error = NoSuchFieldError(e.message)
        }
        error.initCause(e.cause ?: e)
        return error
      }

      fun pass(t: Throwable): Nothing {
        throw t
      }
    }
  }

  private companion object {
    // XOR-decodes the stored string when the class is loaded.
    private val checkedArgName: String by run {
      val encoded = "".toCharArray()
      val size = encoded.size
      var index = 0
      do {
        encoded[index] = (encoded[index].code xor (25 xor when (index % 7) {
          0 -> 12
          1 -> 68
          2 -> 47
          3 -> 69
          4 -> 24
          5 -> 103
          else -> 16
        })).toChar()
        index++
      } while (index < size)
      // lazyOf wraps the already computed value, so the delegate returns it with no further work;
      // intern makes equal strings share one instance.
      lazyOf(String(encoded).intern())
    }
  }
}
