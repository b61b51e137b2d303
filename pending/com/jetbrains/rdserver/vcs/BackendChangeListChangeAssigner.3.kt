package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.LocalChangeList
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcsUtil.VcsUtil

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

class BackendChangeListChangeAssigner : ChangeListChangeAssigner {
    private lateinit var changeListManager: ChangeListManager

    companion object {
        private lateinit var encodedStrings: Array<String?>
        private lateinit var decodedStrings: Array<String?>

        // Each helper links the call site in its cell on first use, then invokes it.
        @JvmStatic
        private fun linkedException12(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(13) ?: try {
                CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(13, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException13(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(14) ?: try {
                CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(14, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedStrings14(key1: Long, key2: Long): Array<String> {
            val linked = CallSiteLinkage.cells.get(15) ?: try {
                CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringsType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(15, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(key1, key2) as Array<String>
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException15(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(16) ?: try {
                CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(16, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException16(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(17) ?: try {
                CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(17, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException17(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(18) ?: try {
                CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(18, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException18(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(19) ?: try {
                CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(19, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException19(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(20) ?: try {
                CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(20, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException20(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(21) ?: try {
                CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(21, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException21(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(22) ?: try {
                CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(22, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException22(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(23) ?: try {
                CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(23, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException23(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(24) ?: try {
                CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(24, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException24(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(25) ?: try {
                CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(25, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException25(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(26) ?: try {
                CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(26, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedStrings26(key1: Long, key2: Long): Array<String> {
            val linked = CallSiteLinkage.cells.get(27) ?: try {
                CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringsType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(27, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(key1, key2) as Array<String>
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException27(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(28) ?: try {
                CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(28, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException28(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(29) ?: try {
                CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(29, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }
    }

    // Marks edited files that belong to no change list as modified by a client.
    private inner class MyDocumentListener : DocumentListener {
        private lateinit var cipherStrings: Array<String?>
        private lateinit var listenerSpareNames: Array<String?>

        constructor() {
            // Unmasks the string table piece by piece with a rotating XOR key
            val pieces = arrayOfNulls<String>(5)
            var pieceIndex = 0
            var text = ""
            var textLength = "".length
            var step = '\u0005'
            var pos = -1
            outer@ while (true) {
                var seed = 30
                pos++
                var piece = text.substring(pos, pos + step.code)
                var state = -1
                inner@ while (true) {
                    val mode = state
                    val map = piece.toCharArray()
                    val length = map.size
                    var k = 0
                    val key = seed
                    var unmasked = length > 1
                    while (true) {
                        if (unmasked) {
                            if (length <= k) {
                                val u = String(map).intern()

                                when (mode) {
                                    0 -> {
                                        pieces[pieceIndex++] = u
                                        pos += step.code
                                        if (pos < textLength) {
                                            step = text[pos]
                                        } else {
                                            cipherStrings = pieces
                                            listenerSpareNames = arrayOfNulls(size = 5)
                                            break@outer
                                        }
                                    }

                                    else -> {
                                        pieces[pieceIndex++] = u
                                        pos += step.code
                                        if (pos < textLength) {
                                            step = text[pos]
                                            continue@outer
                                        }
                                        text = ""
                                        textLength = "".length
                                        step = '2'
                                        pos = -1
                                    }
                                }
                                seed = 37
                                pos++
                                piece = text.substring(pos, pos + step.code)
                                state = 0
                                continue@inner
                            }
                            unmasked = false
                            continue
                        }
                        var mask = key
                        var index = k
                        while (true) {
                            map[index] = (map[index].code xor
                                    (mask xor (when (k % 7) {
                                        0 -> 24
                                        1 -> 74
                                        2 -> 39
                                        3 -> 14
                                        4 -> 127
                                        5 -> 70
                                        else -> 21
                                    }))).toChar()
                            k++
                            if (key != 0) {
                                unmasked = true
                                break
                            }
                            mask = key
                            index = key
                        }
                    }
                }
            }
        }

        private fun passThrough(e: RuntimeException,): RuntimeException {
            return e
        }

        override fun documentChanged(event: DocumentEvent) {
            val key = 55681555547447L
            val guard = linkedStrings29(-4496303965730640459L, key)
            var check: Boolean
            try {
                val application: Application = ApplicationManager.getApplication()
                check = application.isDispatchThread
                if (guard != null && !check) return
            } catch (e: RuntimeException) {
                throw linkedException30(e, -4561414031147622065L, key)
            }
            if (guard != null) {
                check = ClientId.isCurrentlyUnderLocalId
            }
            try {
                if (guard != null && check) return
            } catch (e: RuntimeException) {
                throw linkedException31(e, -4561414031147622065L, key)
            }
            if (guard != null) {
                check = changeListManager.areChangeListsEnabled()
            }
            if (!check) return
            val document: Document = event.document
            val file: VirtualFile = try {
                if (guard == null) return
                FileDocumentManager.getInstance().getFile(document) ?: return
            } catch (e: RuntimeException) {
                try {
                    throw linkedException32(e, -4561414031147622065L, key)
                } catch (e1: RuntimeException) {
                    throw linkedException33(e1, -4561414031147622065L, key)
                }
            }
            val changeList: LocalChangeList? = changeListManager.getChangeList(file)
            try {
                if (changeList == null) {
                    val filePath: FilePath = VcsUtil.getFilePath(file)
                    markClientModifiedFile(filePath)
                }
                return
            } catch (e: RuntimeException) {
                throw linkedException34(e, -4561414031147622065L, key)
            }
        }
    }
}
