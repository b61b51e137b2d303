/*
 * Handles extension-creation notifications for a ProtocolExtListenerManager. It looks up an array
 * of services and, under the manager's lock, decides whether to queue the creation info or hand it
 * on. Creation info is queued in accumulatedMessages when services are found but no project is set
 * yet. Otherwise a closure carrying the project, name, id and hash is run or queued on the
 * background scheduler. The service lookup and the exception rethrow each go through a call site
 * that is linked on first use via a bootstrap method on CallSiteBootstrap; the result or linkage
 * error is cached in a shared three-cell array.
 */
package com.jetbrains.rd.protocol

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.ExtCreationInfo
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.BootstrapMethodError
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class ProtocolExtListenerManagerExtCreationHandler(internal val manager: ProtocolExtListenerManager) : (ExtCreationInfo) -> Unit {
  override fun invoke(creationInfo: ExtCreationInfo) {
    val services = linkServices(-3959523799826822558, 14050405960221)
    val (name, id, protocolHash) = creationInfo
    // Synchronized is inline, so the return inside it leaves invoke entirely and releases the
    // lock; in that case nothing is scheduled.
    val project: Project? = synchronized(manager.lock) {
      val current = manager.project
      val deferred = try {
        services != null && current == null
      } catch (e: RuntimeException) {
        // A RuntimeException from the check is handed to the linked rethrow call site, and the
        // exception it returns is what gets thrown.
        throw linkRethrow(e, -3896552910679494221, 14050405960221)
      }
      if (deferred) {
        // No project yet: keep the message until one is available
        manager.accumulatedMessages.add(ExtCreationInfo(name, id, protocolHash))
        return
      }
      current
    }
    // Scheduling happens after the lock is released; project may still be null here when services
    // is null.
    manager.scheduler.backgroundScheduler.invokeOrQueue(ProtocolExtListenerManagerAdviseOnProtocolClosure1x1(this, project, name, id, protocolHash))
  }

  private fun passThrough(e: RuntimeException): RuntimeException = e

  private fun linkServices(env: Long, pos: Long): Array<LifetimedService>? {
    // Cell 0 holds the services call site; only the first call links it, and later calls reuse the
    // cached result.
    var linked = CallSiteLinkage.cells.get(0)
    if (linked == null) {
      linked = try {
        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", servicesType()), null)
      } catch (error: LinkageError) {
        // A linkage failure is cached, so every later call rethrows the same error instead of
        // relinking.
        CallSiteLinkage.keep(0, null, error)
      }
    }
    try {
      // invokeExact needs an exact signature; site() has already checked that the target type
      // equals servicesType().
      return (linked.get() as CallSite).target.invokeExact(env, pos) as Array<LifetimedService>?
    } catch (thrown: Throwable) {
      throw CallSiteLinkage.pass(thrown)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    var linked = CallSiteLinkage.cells.get(1)
    if (linked == null) {
      linked = try {
        // Cell 1 caches the bootstrap handle shared by cells 0 and 2; a reflective lookup failure
        // is turned into a LinkageError before caching.
        CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
      } catch (error: ReflectiveOperationException) {
        CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
      } catch (error: LinkageError) {
        CallSiteLinkage.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType = MethodType.methodType(CallSite::class.java, arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java))

  private fun servicesType(): MethodType = MethodType.methodType(Array<LifetimedService>::class.java, arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE))

  private fun linkRethrow(e: Any?, env: Long, pos: Long): RuntimeException {
    var linked = CallSiteLinkage.cells.get(2)
    if (linked == null) {
      linked = try {
        CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rethrowType()), null)
      } catch (error: LinkageError) {
        CallSiteLinkage.keep(2, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(e, env, pos) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLinkage.pass(thrown)
    }
  }

  private fun rethrowType(): MethodType = MethodType.methodType(RuntimeException::class.java, arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE))

  // Lazily linked call sites; each cell holds either the linked value or the linkage error
  private class CallSiteLinkage(private val value: Any?, private val error: LinkageError?) {
    // Rethrows the stored error on every call, so a failed link keeps failing.
    fun get(): Any? {
      if (error != null) { throw error }
      return value
    }

    companion object {
      val cells = AtomicReferenceArray<CallSiteLinkage>(3)

      /**
       * compareAndSet only fills an empty cell, so when threads race, every caller gets the first
       * stored result, not its own.
       */
      fun keep(cellIndex: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
        cells.compareAndSet(cellIndex, null, CallSiteLinkage(value, error))
        return cells.get(cellIndex)
      }

      /**
       * The arguments are lookup, name and requested type; index 2 is compared against the
       * target's type.
       */
      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          val site = bootstrap.invokeWithArguments(*arguments)
          if (site !is CallSite) {
            throw ClassCastException()
          }
          if (site.target.type() != arguments[2]) {
            throw WrongMethodTypeException()
          }
          return site
        } catch (value: Error) {
          throw value
        } catch (value: Throwable) {
          throw BootstrapMethodError(value)
        }
      }

      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          // Requires a bootstrap taking at least two parameters with a Lookup first; the result is
          // checked through an identity handle for the class given at index 2.
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java) { throw BootstrapMethodError() }
          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (value: Error) {
          throw value
        } catch (value: Throwable) {
          throw BootstrapMethodError(value)
        }
      }

      fun failure(value: ReflectiveOperationException): LinkageError {
        // A LinkageError cause is returned as is; otherwise, for example, a NoSuchMethodException
        // becomes a NoSuchMethodError with the same message.
        if (value.cause is LinkageError) { return value.cause as LinkageError }
        val error = when (value) {
          is IllegalAccessException -> IllegalAccessError(value.message)
          is NoSuchMethodException -> NoSuchMethodError(value.message)
          is NoSuchFieldException -> NoSuchFieldError(value.message)
          else -> IncompatibleClassChangeError(value.message)
        }
        error.initCause(value.cause ?: value)
        return error
      }

      // Rethrows the throwable unchanged
      fun pass(value: Throwable): RuntimeException {
        // Never returns; the RuntimeException return type only lets callers write throw pass(...).
        throw value
      }
    }
  }
}
