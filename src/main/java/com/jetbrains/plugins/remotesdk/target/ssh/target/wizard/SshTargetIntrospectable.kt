package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ssh.ConnectionBuilder
import org.jetbrains.annotations.Nls
import java.util.concurrent.CompletableFuture

/**
 * Lets a language runtime's introspector look at an SSH server: environment variables and command
 * output come from commands run over the connection, and each command is echoed to the text
 * provider with its output.
 */
class SshTargetIntrospectable(private val connectionBuilder: ConnectionBuilder,
                              private val textProvider: TextProvider) : LanguageRuntimeType.Introspectable {
  /** Where the introspection's commands and their output are shown. */
  interface TextProvider {
    fun printlnText(@Nls text: String)

    fun printlnSystemText(@Nls text: String)

    fun printlnError(@Nls text: String)
  }

  override fun getEnvironmentVariable(varName: String): CompletableFuture<String?> =
    promiseExecuteScript(listOf("printenv", varName)).thenApply { it?.trimEnd('\n', '\r')?.ifEmpty { null } }

  /** The standard output of the command, or null when it fails. */
  override fun promiseExecuteScript(script: List<String>): CompletableFuture<String?> = CompletableFuture.supplyAsync {
    // Each argument is single-quoted, and an embedded quote closes, escapes and reopens the quote:
    // it's becomes 'it'\''s'. The remote shell then sees each argument unchanged, spaces included.
    val command = script.joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" }
    // The unquoted form is echoed because it is easier to read; it is not what runs.
    textProvider.printlnSystemText(script.joinToString(" "))
    try {
      val process = connectionBuilder.execBuilder(command).execute(false)
      val stdout = process.inputStream.bufferedReader().readText()
      val stderr = process.errorStream.bufferedReader().readText()
      val exitCode = process.waitFor()
      if (stdout.isNotEmpty()) textProvider.printlnText(stdout.trimEnd())
      if (stderr.isNotEmpty()) textProvider.printlnError(stderr.trimEnd())
      // A nonzero exit gives null even when output was printed.
      if (exitCode == 0) stdout else null
    }
    catch (e: Exception) {
      // Any failure is shown and turned into null, so the future never completes exceptionally
      // from here.
      textProvider.printlnError(e.message ?: e.toString())
      null
    }
  }
}
