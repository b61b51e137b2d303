/*
 * Reports a failed expand request back over the task: a ProcessCanceledException becomes a
 * cancelled result and any other throwable a fault, unless a predicate obtained at run time forces
 * a fault. That predicate and the helpers used on the catch paths are linked lazily through call
 * sites. handle0 looks up a static bootstrap method on CallSiteBootstrap, and each siteN asks it
 * for a CallSite of a fixed method type and invokes that site's target. Each link outcome, whether
 * the linked value or the LinkageError it raised, is cached in one slot of a shared five-cell
 * array. Only the first outcome stored in a slot is kept, and a cached failure is rethrown on
 * every later call.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.function.Consumer

internal class BackendAsyncActionHostSetExpandFault(private val task: RdTask<AsyncActionGroupExpandResponse>) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // The same constant is passed as the last argument to every linked call in this method.
        val seed = 68957771108151L
        // Predicate resolved through the call-site bootstrap; when it holds, every error is reported as a fault
        val forceFault = site0(-8402401546835151102L, seed)
        val isCancellation = try {
            !forceFault && t is ProcessCanceledException
        } catch (e: ProcessCanceledException) {
            try {
                // site1 returns the exception for this method to throw; if building it raises a
                // ProcessCanceledException, that one goes through site2 instead.
                throw site1(e, -8394318873822792966L, seed)
            } catch (e1: ProcessCanceledException) {
                throw site2(e1, -8394318873822792966L, seed)
            }
        }
        // A cancellation carries no payload, and the early return keeps a fault from also being
        // set.
        if (isCancellation) {
            try {
                task.result.set(RdTaskResult.Cancelled())
            } catch (e: ProcessCanceledException) {
                throw site2(e, -8394318873822792966L, seed)
            }
            return
        }
        try {
            // Carries any other throwable, or every throwable when forceFault holds, as the fault
            // result.
            task.result.set(RdTaskResult.Fault(t))
        } catch (e: ProcessCanceledException) {
            throw site3(e, -8394318873822792966L, seed)
        }
    }

    /**
     * Holds one linking outcome, either the linked value or the LinkageError raised while linking,
     * so a failed link fails the same way on each use.
     */
    private class CallSiteLinker(private val value: Any?, private val error: LinkageError?) {

        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            /**
             * Slot 0 holds the predicate site, slot 1 the bootstrap handle, and slots 2 to 4 the
             * sites behind site1, site2 and site3.
             */
            val cells = AtomicReferenceArray<CallSiteLinker>(5)

            fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinker {
                // When threads race, compareAndSet keeps the first outcome, and a losing thread
                // gets the winner's outcome back from get, not its own.
                cells.compareAndSet(cell, null, CallSiteLinker(value, error))
                return cells.get(cell)
            }

            /**
             * Calls the bootstrap with the lookup, name and method type, and accepts the result
             * only if it is a CallSite whose target has exactly the requested type, arguments[2].
             */
            fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    if (made.target.type() != arguments[2]) {
                        throw WrongMethodTypeException()
                    }
                    return made
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2
                            || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
                        throw BootstrapMethodError()
                    }
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            /**
             * Turns a reflective lookup failure into a LinkageError: a LinkageError cause is
             * returned as is, IllegalAccessException, NoSuchMethodException and
             * NoSuchFieldException become their matching errors, and anything else becomes
             * IncompatibleClassChangeError.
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
                // Attaches the cause, or the original exception when there is none, so the lookup
                // failure stays visible.
                error.initCause(cause ?: thrown)
                return error
            }

            /**
             * Rethrows any throwable, checked ones included. The declared return type lets callers
             * write throw pass(...) so the compiler sees that path end.
             */
            fun pass(thrown: Throwable): RuntimeException = throw thrown
        }
    }

    companion object {
        @JvmStatic
        private fun identity(e: ProcessCanceledException): ProcessCanceledException = e

        @JvmStatic
        private fun site0(p0: Long, p1: Long): Boolean {
            // Links slot 0 on first use; when a LinkageError is cached there, get rethrows it on
            // each call without trying to link again.
            var linked: CallSiteLinker? = CallSiteLinker.cells.get(0)
            if (linked == null) {
                linked = try {
                    CallSiteLinker.keep(0, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type1()), null)
                } catch (error: LinkageError) {
                    CallSiteLinker.keep(0, null, error)
                }
            }
            try {
                // The target receives the two long arguments, and its result is read as the
                // predicate's boolean.
                return (linked.get() as CallSite).target.invokeExact(p0, p1) as Boolean
            } catch (thrown: Throwable) {
                // Whatever the target throws leaves this method unchanged through pass.
                throw CallSiteLinker.pass(thrown)
            }
        }

        @JvmStatic
        private fun handle0(): MethodHandle {
            // Looks up the static bootstrap with the signature from type0 once and caches it in
            // slot 1; failure converts a reflective exception so that what is stored is always a
            // LinkageError.
            var linked: CallSiteLinker? = CallSiteLinker.cells.get(1)
            if (linked == null) {
                linked = try {
                    CallSiteLinker.keep(1,
                                        MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", type0()),
                                        null)
                } catch (error: ReflectiveOperationException) {
                    CallSiteLinker.keep(1, null, CallSiteLinker.failure(error))
                } catch (error: LinkageError) {
                    CallSiteLinker.keep(1, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        @JvmStatic
        private fun type0(): MethodType {
            // The bootstrap shape expected here: a lookup, a name and a method type in, a CallSite
            // out.
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java,
                                               String::class.java,
                                               MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        @JvmStatic
        private fun type1(): MethodType {
            // Type of the predicate site, two primitive longs to a boolean, which site checks
            // against the linked target.
            val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
            return MethodType.methodType(Boolean::class.java, parameters)
        }

        @JvmStatic
        private fun site1(p0: Any, p1: Long, p2: Long): ProcessCanceledException {
            var linked: CallSiteLinker? = CallSiteLinker.cells.get(2)
            if (linked == null) {
                linked = try {
                    // Links slot 2 the same way as site0 but with type2, producing the
                    // ProcessCanceledException that the caller then throws.
                    CallSiteLinker.keep(2, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type2()), null)
                } catch (error: LinkageError) {
                    CallSiteLinker.keep(2, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as ProcessCanceledException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.pass(thrown)
            }
        }

        @JvmStatic
        private fun type2(): MethodType {
            // Shared by site1, site2 and site3: an object and two longs to a
            // ProcessCanceledException.
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
            return MethodType.methodType(ProcessCanceledException::class.java, parameters)
        }

        @JvmStatic
        private fun site2(p0: Any?, p1: Long, p2: Long): ProcessCanceledException {
            var linked: CallSiteLinker? = CallSiteLinker.cells.get(3)
            if (linked == null) {
                linked = try {
                    // Slot 3 has the same shape as site1 but is a separate call site, so it is
                    // linked and cached on its own.
                    CallSiteLinker.keep(3, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type2()), null)
                } catch (error: LinkageError) {
                    CallSiteLinker.keep(3, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as ProcessCanceledException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.pass(thrown)
            }
        }

        @JvmStatic
        private fun site3(p0: Any?, p1: Long, p2: Long): ProcessCanceledException {
            var linked: CallSiteLinker? = CallSiteLinker.cells.get(4)
            if (linked == null) {
                linked = try {
                    // Slot 4 is used only when setting the fault result is interrupted by a
                    // ProcessCanceledException.
                    CallSiteLinker.keep(4, CallSiteLinker.site(handle0(), MethodHandles.lookup(), "", type2()), null)
                } catch (error: LinkageError) {
                    CallSiteLinker.keep(4, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as ProcessCanceledException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.pass(thrown)
            }
        }
    }
}
