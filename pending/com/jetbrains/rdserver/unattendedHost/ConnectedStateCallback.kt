/*
 * Decides what to do when the session's connection state changes. On a true value it schedules an
 * editor-state refresh on the UI thread and returns true, which ends the subscription. Before
 * acting, it reads an int flag from a call site that is linked on first use. A nonzero flag makes
 * it return the input unchanged. Each call site and the bootstrap handle used to link them are
 * linked at most once per slot and stored in a four-slot array, together with any LinkageError. A
 * RuntimeException from the check goes through two more linked sites before it is thrown.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ModalityState
import com.intellij.util.ModalityUiUtil
import com.jetbrains.rd.ide.model.w
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * The adviseUntil subscription in UnattendedHostPersistenceServiceAwaitVfsConnection holds this
 * callback; outer reaches the scheduled closure through this.
 */
internal class ConnectedStateCallback(val outer: UnattendedHostPersistenceServiceAwaitVfsConnection) : (Boolean) -> Boolean {
    // Returning true ends the subscription; the editor state is refreshed once connected.
    override fun invoke(connected: Boolean): Boolean {
        val key: Long = 47330631012972L
        // The same key goes as the last argument to every call site used in this method.
        val flag = siteInt((-3351695101126576924L), key)
        try {
            // With a nonzero flag, true still ends the subscription but schedules no refresh, and
            // false keeps listening.
            if (flag != 0) {
                return connected
            }
            // A false value keeps the subscription alive so that a later true can trigger the
            // refresh.
            if (!connected) {
                return false
            }
        } catch (error: RuntimeException) {
            // The first site's result is thrown and caught here, so only a RuntimeException
            // reaches the second site; any other throwable propagates unchanged.
            val rethrown = try {
                throw runtimeSiteFirst(error, -2949596961523099770L, key)
            } catch (inner: RuntimeException) {
                inner
            }
            throw runtimeSiteSecond(rethrown, -2949596961523099770L, key)
        }
        // invokeLaterIfNeeded runs the closure at once when already on the UI thread, and queues
        // it otherwise.
        ModalityUiUtil.invokeLaterIfNeeded(
            ModalityState.defaultModalityState(),
            UnattendedHostPersistenceServiceOnControllerConnectedClosure1x1x1(this)
        )
        return true
    }

    companion object {
        // Lazily linked call sites and handles, cached per index together with any linkage failure.
        private class LinkageCell(val value: Any?, val error: LinkageError?) {
            fun get(): Any? {
                // A stored error is rethrown on every get, so a failed link fails the same way
                // each time instead of retrying.
                if ((error != null)) {
                    throw error
                }
                return value
            }

            companion object {
                /**
                 * Slot 0 holds the int site, 1 the bootstrap handle, and 2 and 3 the two
                 * RuntimeException sites.
                 */
                val cells: AtomicReferenceArray<LinkageCell?> = java.util.concurrent.atomic.AtomicReferenceArray<com.jetbrains.rdserver.unattendedHost.ConnectedStateCallback.Companion.LinkageCell?>(4)

                fun keep(cell: Int, value: Any?, error: LinkageError?): LinkageCell {
                    // Only the first cell stored in a slot is kept; a thread that loses a race
                    // gets the winner's cell back from get.
                    cells.compareAndSet(cell, null, LinkageCell(value, error))
                    return cells.get(cell)!!
                }

                /**
                 * Arguments are (lookup, name, expected MethodType). The result must be a CallSite
                 * whose target type equals arguments[2], or linking fails.
                 */
                fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                    try {
                        val made = bootstrap.invokeWithArguments(*arguments)
                        if ((made !is CallSite)) {
                            throw ClassCastException()
                        }
                        if ((made.target.type() != arguments[2])) {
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
                        if (((bootstrap.type().parameterCount() < 2) || (bootstrap.type()
                                .parameterType(0) != MethodHandles.Lookup::class.java))
                        ) {
                            throw BootstrapMethodError()
                        }
                        return MethodHandles.identity(arguments[2] as Class<*>)
                            .invoke(bootstrap.invokeWithArguments(*arguments))
                    } catch (error: Error) {
                        throw error
                    } catch (thrown: Throwable) {
                        throw BootstrapMethodError(thrown)
                    }
                }

                /**
                 * A cause that is already a LinkageError is returned. Otherwise
                 * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
                 * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else
                 * to IncompatibleClassChangeError.
                 */
                fun failure(thrown: ReflectiveOperationException): LinkageError {
                    if ((thrown.cause is LinkageError)) {
                        return thrown.cause as LinkageError
                    }
                    var error: LinkageError = (IncompatibleClassChangeError(thrown.message))
                    if ((thrown is IllegalAccessException)) {
                        error = (IllegalAccessError(thrown.message))
                    }
                    if ((thrown is NoSuchMethodException)) {
                        error = (NoSuchMethodError(thrown.message))
                    }
                    if ((thrown is NoSuchFieldException)) {
                        error = (NoSuchFieldError(thrown.message))
                    }
                    // The cause is the wrapped exception's own cause if it has one, else the
                    // exception itself.
                    error.initCause(thrown.cause ?: thrown)
                    return error
                }

                /**
                 * Rethrows any throwable without checked-exception handling; the declared return
                 * type only lets callers write throw pass(...), and it never returns.
                 */
                fun pass(thrown: Throwable): RuntimeException {
                    throw thrown
                }
            }
        }

        @JvmStatic
        private fun passThrough(e: RuntimeException): RuntimeException {
            return e
        }

        @JvmStatic
        private fun siteInt(p0: Long, p1: Long): Int {
            // On a linkage failure the error is stored in slot 0, and later calls rethrow it
            // through get.
            val linked = (LinkageCell.cells.get(0) ?: try {
                LinkageCell.keep(
                    0,
                    LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", intSiteType()),
                    null as LinkageError?
                )
            } catch (error: LinkageError) {
                LinkageCell.keep(0, null, error)
            })
            try {
                // invokeExact needs the exact (long, long) int shape from intSiteType, which
                // site() already checked against the target.
                return (linked.get() as CallSite)
                    .target.invokeExact(p0, p1) as Int
            } catch (thrown: Throwable) {
                throw LinkageCell.pass(thrown)
            }
        }

        @JvmStatic
        private fun bootstrapHandle(): MethodHandle {
            // findStatic looks up "a" on w with the bootstrap shape; reflective failures become
            // LinkageErrors through failure.
            val linked = (LinkageCell.cells.get(1) ?: try {
                LinkageCell.keep(
                    1,
                    MethodHandles.lookup().findStatic(
                        w::class.java,
                        "a",
                        bootstrapType()
                    ),
                    null as LinkageError?
                )
            } catch (error: ReflectiveOperationException) {
                LinkageCell.keep(
                    1,
                    null,
                    LinkageCell.Companion.failure(error)
                )
            } catch (error: LinkageError) {
                LinkageCell.keep(1, null, error)
            })
            return linked.get() as MethodHandle
        }

        @JvmStatic
        private fun bootstrapType(): MethodType {
            // The standard bootstrap signature: (Lookup, String, MethodType) returning CallSite.
            return MethodType.methodType(
                CallSite::class.java,
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
        }

        @JvmStatic
        private fun intSiteType(): MethodType {
            // Must match the arguments and result of siteInt exactly for invokeExact to succeed.
            return MethodType.methodType(
                java.lang.Integer.TYPE,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE
            )
        }

        @JvmStatic
        private fun runtimeSiteFirst(p0: Any?, p1: Long, p2: Long): RuntimeException {
            // Slot 2 follows the same link-once pattern as siteInt, using the RuntimeException
            // shape.
            var linked = (LinkageCell.cells.get(2) ?: try {
                LinkageCell.keep(
                    2,
                    LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", runtimeSiteType()),
                    null as LinkageError?
                )
            } catch (error: LinkageError) {
                LinkageCell.keep(2, null, error)
            })
            try {
                return (linked.get() as CallSite)
                    .target.invokeExact(p0, p1, p2) as RuntimeException
            } catch (thrown: Throwable) {
                throw LinkageCell.pass(thrown)
            }
        }

        @JvmStatic
        private fun runtimeSiteType(): MethodType {
            // (Object, long, long) returning RuntimeException, shared by slots 2 and 3.
            return MethodType.methodType(
                RuntimeException::class.java,
                Any::class.java,
                java.lang.Long.TYPE,
                java.lang.Long.TYPE
            )
        }

        @JvmStatic
        private fun runtimeSiteSecond(p0: Any?, p1: Long, p2: Long): RuntimeException {
            // Uses its own slot 3, so it links a call site separate from runtimeSiteFirst even
            // though the type is the same.
            var linked = (LinkageCell.cells.get(3) ?: try {
                LinkageCell.keep(
                    3,
                    LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "Q", runtimeSiteType()),
                    null as LinkageError?
                )
            } catch (error: LinkageError) {
                LinkageCell.keep(3, null, error)
            })
            try {
                return (linked.get() as CallSite)
                    .target.invokeExact(p0, p1, p2) as RuntimeException
            } catch (thrown: Throwable) {
                throw LinkageCell.pass(thrown)
            }
        }
    }
}
