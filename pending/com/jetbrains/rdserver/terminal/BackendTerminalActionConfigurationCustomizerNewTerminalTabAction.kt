/*
 * Opens a new terminal tab through the supplied content factory and then, when a flag returned by
 * a lazily linked dynamic call is nonzero and the tab has a terminal title, applies a title
 * change. The flag comes from a static bootstrap method on w: its handle is found reflectively,
 * invoked to build a CallSite, and the site's target is invoked with two long constants. The
 * handle and the call site are cached in a shared two-cell atomic array. A failed link is cached
 * too and rethrown on every later call. The call site needs the bootstrap handle, so site0 always
 * resolves handle0 first.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.TerminalTitle
import com.intellij.ui.content.Content
import com.jetbrains.rd.ide.model.w
import org.jetbrains.plugins.terminal.TerminalView
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.function.Supplier

/**
 * newTabRunnable is called once per action to create the tab content, and superParam supplies the
 * action text to DumbAwareAction.
 */
internal class BackendTerminalActionConfigurationCustomizerNewTerminalTabAction(
    private val newTabRunnable: Supplier<Content>,
    superParam: Supplier<String>
) : DumbAwareAction(superParam) {

    override fun actionPerformed(e: AnActionEvent) {
        // Only zero versus nonzero of this result matters below.
        val enabled = site0(-2224980805514628010L, 133038571578405L)
        val content: Content = newTabRunnable.get()
        // A null widget means the content holds no terminal widget, so both later checks skip the
        // title change.
        val widget: JBTerminalWidget? = TerminalView.getWidgetByContent(content)
        val title: TerminalTitle? = if (enabled != 0 && widget != null) widget.terminalTitle else null
        if (enabled != 0 && title != null) {
            title.change(BackendTerminalActionConfigurationCustomizerShowAddNewTerminalPopupGroupActionPerformedClosure1x1)
        }
    }

    companion object {

        // Links the call site through the bootstrap method of w once, caching the result or the failure
        private fun site0(p0: Long, p1: Long): Int {
            var linked = Linkage.cells.get(0)
            if (linked == null) {
                linked = try {
                    Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null)
                } catch (error: LinkageError) {
                    Linkage.keep(0, null, error)
                }
            }
            // invokeExact needs the exact (long, long) -> int shape, which Linkage.site has
            // already checked against type1.
            return (linked.get() as CallSite).target.invokeExact(p0, p1) as Int
        }

        private fun handle0(): MethodHandle {
            var linked = Linkage.cells.get(1)
            if (linked == null) {
                linked = try {
                    // type0 gives the bootstrap shape (Lookup, String, MethodType) -> CallSite,
                    // and reflective failures are turned into LinkageErrors so they can be cached.
                    Linkage.keep(1, MethodHandles.lookup().findStatic(w::class.java, "", type0()), null)
                } catch (error: ReflectiveOperationException) {
                    Linkage.keep(1, null, Linkage.failure(error))
                } catch (error: LinkageError) {
                    Linkage.keep(1, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        private fun type0(): MethodType {
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun type1(): MethodType {
            val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(Int::class.javaPrimitiveType!!, parameters)
        }
    }

    /**
     * Holds either a linked value or the error from linking, so a failed link fails the same way
     * on every call.
     */
    private class Linkage(val value: Any?, val error: LinkageError?) {

        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            /**
             * Cell 0 holds the call site and cell 1 holds the bootstrap handle.
             */
            val cells = AtomicReferenceArray<Linkage>(2)

            fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
                // The first writer wins, so if two threads link cell 0 at once, both return the
                // single stored Linkage and the loser's result is dropped.
                cells.compareAndSet(cell, null, Linkage(value, error))
                return cells.get(cell)
            }

            fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    // arguments[2] is the MethodType passed by site0.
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

            /**
             * For example, a NoSuchMethodException becomes a NoSuchMethodError with the same
             * message, while a cause that is already a LinkageError is returned as it is.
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
                // The new error was built with only a message, so its cause is still unset and
                // initCause can set it here.
                error.initCause(thrown.cause ?: thrown)
                return error
            }
        }
    }
}
