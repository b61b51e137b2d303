/*
 * Converts a map from strings to text attribute keys into a list of HighlighterData, pairing each
 * key string with the model BackendHighlighterRegistrationsHost builds for its attributes key.
 * Before mapping, it links and calls a call site through a bootstrap method handle; a null result,
 * like a null map, yields an empty list. Call sites and the bootstrap handle are resolved on first
 * use and kept in four shared atomic cells, and linkage errors are kept too. Runtime failures
 * while reading the map or adding to the list are rethrown as the exception returned by a
 * separately linked call site.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.HighlighterData
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal object PageModelMapper : (Map<String, TextAttributesKey>?) -> List<HighlighterData> {
  override fun invoke(m: Map<String, TextAttributesKey>?): List<HighlighterData> {
    // A null array here makes the method return an empty list whatever the map holds.
    val timestamps = loadTimestamps(-6208955196059931363L, 134259449572747L)
    val entries = try {
      if (timestamps == null || m == null) return emptyList()
      m.entries
    } catch (e: RuntimeException) {
      throw wrapFailure(e, -6249499050650432522L, 134259449572747L)
    }
    val result = ArrayList<HighlighterData>()
    for ((k, v) in entries) {
      val data = HighlighterData(k, BackendHighlighterRegistrationsHost.getTextAttributesKeyModel(v))
      try {
        result.add(data)
      } catch (e: RuntimeException) {
        throw wrapFailureInLoop(e, -6249499050650432522L, 134259449572747L)
      }
    }
    return result
  }

  /**
   * On first use, cell 0 is filled by calling the bootstrap handle with this object's lookup, a
   * name and the (long, long) to ActionTimestamp[] type; the site's target is then invoked with
   * both arguments.
   */
  private fun loadTimestamps(a0: Long, a1: Long): Array<com.jetbrains.rdserver.actions.ActionTimestamp>? {
    var v = CallSiteLinkage.cells.get(0)
    if (v == null) {
      v = try {
        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timestampsType()), null)
      } catch (e: LinkageError) {
        CallSiteLinkage.keep(0, null, e)
      }
    }
    @Suppress("UNCHECKED_CAST")
    return try {
      (v.get()!! as CallSite).getTarget().invokeExact(a0, a1) as Array<com.jetbrains.rdserver.actions.ActionTimestamp>?
    } catch (th: Throwable) {
      // pass rethrows th unchanged; its RuntimeException return type only lets the throw
      // expression compile.
      throw CallSiteLinkage.pass(th)
    }
  }

  /**
   * Finds a static method on CallSiteBootstrap with the (Lookup, String, MethodType) to CallSite
   * shape and caches its handle in cell 1; reflective failures become linkage errors through
   * failure.
   */
  private fun bootstrapHandle(): MethodHandle {
    var v = CallSiteLinkage.cells.get(1)
    if (v == null) {
      v = try {
        CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
      } catch (e: ReflectiveOperationException) {
        CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e))
      } catch (e: LinkageError) {
        CallSiteLinkage.keep(1, null, e)
      }
    }
    return v.get()!! as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    val p = arrayOf(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
    return MethodType.methodType(CallSite::class.java, p)
  }

  private fun timestampsType(): MethodType {
    val p = arrayOf(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(Array<com.jetbrains.rdserver.actions.ActionTimestamp>::class.java, p)
  }

  /**
   * Holds either a resolved value or the LinkageError met while resolving it; get returns the
   * value or throws that error.
   */
  private class CallSiteLinkage private constructor(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
      if (error != null) {
        throw error
      }
      return value
    }

    companion object {
      val cells = AtomicReferenceArray<CallSiteLinkage>(4)

      fun keep(i: Int, v: Any?, e: LinkageError?): CallSiteLinkage {
        // compareAndSet keeps only the first entry stored, so a thread that loses a race gets the
        // winner's entry back and all threads share one outcome.
        cells.compareAndSet(i, null, CallSiteLinkage(v, e))
        return cells.get(i)
      }

      /**
       * Rejects a bootstrap result that is not a CallSite or whose target type differs from the
       * requested type in a[2]; Errors pass through and other throwables become
       * BootstrapMethodError.
       */
      fun site(h: MethodHandle, vararg a: Any?): Any =
        try {
          (h.invokeWithArguments(*a) as? CallSite)?.also { if (it.getTarget().type() != a[2]) throw WrongMethodTypeException() } ?: throw ClassCastException()
        } catch (t: Error) {
          throw t
        } catch (th: Throwable) {
          throw BootstrapMethodError(th)
        }

      fun constant(h: MethodHandle, vararg a: Any?): Any? =
        try {
          if (h.type().parameterCount() < 2 || h.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
          MethodHandles.identity(a[2] as Class<*>).invoke(h.invokeWithArguments(*a))
        } catch (t: Error) {
          throw t
        } catch (th: Throwable) {
          throw BootstrapMethodError(th)
        }

      /**
       * Reuses a LinkageError cause as is; otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError and anything else to IncompatibleClassChangeError, with the cause
       * attached.
       */
      fun failure(e: ReflectiveOperationException): LinkageError =
        if (e.cause is LinkageError) e.cause as LinkageError
        else (if (e is IllegalAccessException) IllegalAccessError(e.message) else if (e is NoSuchMethodException) NoSuchMethodError(e.message) else if (e is NoSuchFieldException) NoSuchFieldError(e.message) else IncompatibleClassChangeError(e.message)).also { it.initCause(e.cause ?: e) }

      fun pass(th: Throwable): RuntimeException = throw th
    }
  }

  /**
   * Links like loadTimestamps but in cell 2, with the (Object, long, long) to RuntimeException
   * type; the caller throws the returned exception.
   */
  private fun wrapFailure(a0: Any, a1: Long, a2: Long): RuntimeException {
    var v = CallSiteLinkage.cells.get(2)
    if (v == null) {
      v = try {
        CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
      } catch (e: LinkageError) {
        CallSiteLinkage.keep(2, null, e)
      }
    }
    return try {
      (v.get()!! as CallSite).getTarget().invokeExact(a0, a1, a2) as RuntimeException
    } catch (th: Throwable) {
      throw CallSiteLinkage.pass(th)
    }
  }

  private fun failureType(): MethodType {
    val p = arrayOf(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(RuntimeException::class.java, p)
  }

  /**
   * Same as wrapFailure but cached in its own cell 3, so the loop's failure path is linked
   * separately.
   */
  private fun wrapFailureInLoop(a0: Any, a1: Long, a2: Long): RuntimeException {
    var v = CallSiteLinkage.cells.get(3)
    if (v == null) {
      v = try {
        CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
      } catch (e: LinkageError) {
        CallSiteLinkage.keep(3, null, e)
      }
    }
    return try {
      (v.get()!! as CallSite).getTarget().invokeExact(a0, a1, a2) as RuntimeException
    } catch (th: Throwable) {
      throw CallSiteLinkage.pass(th)
    }
  }
}
