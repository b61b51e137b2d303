/*
 * Gives an IntelliJ Function that returns the expression text of a debugger XExpression. It
 * returns null when the input is null or when a marker string from a lazily linked call site is
 * null. Call sites are linked through a bootstrap method on CallSiteBootstrap and cached in a
 * three-slot atomic array private to this object: slot 0 for the string site, slot 1 for the
 * bootstrap handle and slot 2 for the exception site. A runtime exception from reading the
 * expression is passed to site 2, and the exception that site returns is thrown.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.util.Function
import com.intellij.xdebugger.XExpression
import com.jetbrains.rd.ide.model.CallSiteBootstrap

internal object CodeWithMeCompositeNodeExpressionText : Function<XExpression?, String?> {
  override fun `fun`(it: XExpression?): String? {
    // The marker is fetched before the try, so failures while linking or calling site 0 propagate
    // directly instead of going through site 2.
    val marker = siteString(3000593426684150130L, 122146698636744L)
    return try {
      if (marker != null) {
        it?.expression
      } else {
        null
      }
    } catch (e: java.lang.RuntimeException) {
      // The site returns a RuntimeException instead of throwing one, so the throw here is what
      // ends the call.
      throw siteRuntime(2, e, 2966237857649726923L, 122146698636744L)
    }
  }

  private fun passThrough(e: RuntimeException): RuntimeException {
    return e
  }

  /**
   * Links slot 0 on first use with type (long, long) to String; if linking fails, the stored
   * LinkageError is rethrown by get on every later call.
   */
  private fun siteString(p0: Long, p1: Long): String? {
    val cell: BootstrapCell = BootstrapCell.cells.get(0) ?: try {
      BootstrapCell.keep(0, BootstrapCell.site(handle(), java.lang.invoke.MethodHandles.lookup(), "", typeLongLongToString()))
    } catch (cause: java.lang.LinkageError) {
      BootstrapCell.keep(0, cause = cause)
    }
    try {
      return (cell.get() as java.lang.invoke.CallSite).target.invokeExact(p0, p1) as String?
    } catch (t: Throwable) {
      // pass rethrows whatever the site target threw, unchanged.
      throw BootstrapCell.pass(t)
    }
  }

  /**
   * The bootstrap handle is looked up once and cached in slot 1; a ReflectiveOperationException is
   * turned into the matching LinkageError by failure before being stored.
   */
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

  private fun siteRuntime(
    cell: Int,
    p0: Any?,
    p1: Long,
    p2: Long,
  ): RuntimeException {
    // Only cell 2 is used by this object, and it matches the last index of the three-slot array.
    val linked: BootstrapCell = BootstrapCell.cells.get(cell) ?: try {
      BootstrapCell.keep(cell, BootstrapCell.site(handle(), java.lang.invoke.MethodHandles.lookup(), "", typeObjectLongLong()))
    } catch (cause: java.lang.LinkageError) {
      BootstrapCell.keep(cell, cause = cause)
    }
    try {
      // The cast to RuntimeException gives the return type that invokeExact checks against the
      // site's (Object, long, long) to RuntimeException type.
      return (linked.get() as java.lang.invoke.CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    } catch (t: Throwable) {
      throw BootstrapCell.pass(t)
    }
  }

  // Lazily linked call sites and method handles, one per cell.
  private class BootstrapCell(
    private val value: Any?,
    private val cause: java.lang.LinkageError?,
  ) {
    /**
     * The cell is immutable after construction, so a failed link keeps failing the same way and is
     * never retried.
     */
    fun get(): Any? {
      if (cause != null) {
        throw cause
      }
      return value
    }

    companion object {
      public val cells: java.util.concurrent.atomic.AtomicReferenceArray<BootstrapCell> = java.util.concurrent.atomic.AtomicReferenceArray<BootstrapCell>(3)

      fun keep(
        cell: Int,
        value: Any? = null,
        cause: java.lang.LinkageError? = null,
      ): BootstrapCell {
        // If another thread already filled the slot, the new cell is discarded and the existing
        // one is returned, so all callers see a single result.
        cells.compareAndSet(cell, null, BootstrapCell(value, cause))
        return cells.get(cell)
      }

      fun site(bootstrap: java.lang.invoke.MethodHandle, vararg arguments: Any?): Any? {
        try {
          val site = bootstrap.invokeWithArguments(*arguments)
          if (site !is java.lang.invoke.CallSite) throw java.lang.ClassCastException()
          // arguments[2] is the requested MethodType, so a site linked with a different signature
          // is rejected before any invokeExact call.
          if (site.target.type() != arguments[2]) throw java.lang.invoke.WrongMethodTypeException()
          return site
        } catch (e: java.lang.Error) {
          throw e
        } catch (t: Throwable) {
          throw BootstrapMethodError(t)
        }
      }

      fun constant(bootstrap: java.lang.invoke.MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                .parameterType(0) !== java.lang.invoke.MethodHandles.Lookup::class.java
          ) {
            throw BootstrapMethodError()
          }
          // identity(...).invoke converts the bootstrap result to the class in arguments[2], so a
          // wrong result type raises an exception that is wrapped in BootstrapMethodError.
          return java.lang.invoke.MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (e: java.lang.Error) {
          throw e
        } catch (t: Throwable) {
          throw BootstrapMethodError(t)
        }
      }

      /**
       * Mapping order matters only for the initial default: for example, an IllegalAccessException
       * with no LinkageError cause becomes IllegalAccessError, and unmatched types keep
       * IncompatibleClassChangeError.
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

      /**
       * The Nothing return type lets callers write throw pass(t) as an expression in any position.
       */
      fun pass(t: Throwable): Nothing {
        throw t
      }
    }
  }
}
