package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class BackendChangeListChangeAssigner : ChangeListChangeAssigner {
    private inner class MyVirtualFileListener : BulkFileListener {
        // Each helper links its call site once and caches it (or the link failure) in its cell.
        private fun exceptionFromCell46(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[46]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(46, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell47(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[47]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(47, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell48(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[48]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(48, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell49(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[49]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(49, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell50(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[50]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(50, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell51(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[51]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(51, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell52(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[52]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(52, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell53(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[53]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(53, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell54(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[54]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(54, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun stringsFromCell55(first: Long, second: Long): Array<String> {
            var linked = CallSiteLinkage.cells[55]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringArraySiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(55, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell56(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[56]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(56, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell57(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[57]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(57, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell58(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[58]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(58, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell59(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[59]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(59, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell60(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[60]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(60, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell61(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[61]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(61, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell62(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[62]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(62, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell63(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[63]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(63, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell64(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[64]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(64, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(64, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell65(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[65]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(65, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(65, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell66(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[66]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(66, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(66, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell67(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[67]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(67, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell68(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[68]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(68, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell69(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[69]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(69, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell70(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[70]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(70, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell71(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[71]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(71, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell72(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[72]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(72, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }
    }

    private class CallSiteLinkage(
        val value: Any?, val error: LinkageError?
    ) {
        fun get(): Any? {
            if (error != null) throw error!!
            return value
        }

        companion object {
            val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(73)

            fun keep(cell: Int, value: Any?, failure: LinkageError?): CallSiteLinkage {
                cells.compareAndSet(cell, null, CallSiteLinkage(value, failure))
                return cells[cell]!!
            }

            fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) throw ClassCastException()
                    if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
                    return made
                }
                catch (e: Error) {
                    throw e
                }
                catch (e: Throwable) {
                    throw BootstrapMethodError(e)
                }
            }

            fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                }
                catch (e: Error) {
                    throw e
                }
                catch (e: Throwable) {
                    throw BootstrapMethodError(e)
                }
            }

            fun failure(cause: ReflectiveOperationException?): LinkageError {
                if (cause!!.cause is LinkageError) return cause.cause as LinkageError
                var failure: LinkageError = IncompatibleClassChangeError(cause.message)
                if (cause is IllegalAccessException) failure = IllegalAccessError(cause.message)
                if (cause is NoSuchMethodException) failure = NoSuchMethodError(cause.message)
                if (cause is NoSuchFieldException) failure = NoSuchFieldError(cause.message)
                failure.initCause(if (cause.cause != null) cause.cause else cause)
                return failure
            }

            fun pass(throwable: Throwable): RuntimeException {
                throw throwable
            }
        }
    }

    companion object {
        private var VirtualFile.vcsClientId: ClientId? by createKey<ClientId>("vcs.client", 49, ValueAbsent)
    }
}
