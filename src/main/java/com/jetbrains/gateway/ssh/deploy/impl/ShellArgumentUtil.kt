/*
 * Turns shell arguments into command-line text by backslash-escaping shell metacharacters. Plain
 * text also escapes dollar signs and braces. Substituted text leaves those alone so expansions
 * still work. Pipeline text passes through unchanged, but only when allowed.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.deploy.ShellArgument

internal object ShellArgumentUtil {
  /**
   * Example: a b$c becomes a\ b\$c under this pattern but a\ b$c under the substituted one.
   */
  private val fullEscapeRegex = """([ \n\\${'$'}{}\[\]|&()'"<>;`])""".toRegex()
  private val substitutedEscapeRegex = """([ \n\\\[\]|&()'"<>;`])""".toRegex()

  internal fun escapeArgument(argument: ShellArgument, allowPipelining: Boolean) = when (argument) {
    is ShellArgument.PlainText -> argument.rawValue.replace(fullEscapeRegex) { "\\" + it.value }
    is ShellArgument.Substituted -> argument.rawValue.replace(substitutedEscapeRegex) { "\\" + it.value }
    is ShellArgument.ShellPipeline -> if (allowPipelining) argument.rawValue else throw IllegalArgumentException("Can't use pipelining arguments here")
  }

  /**
   * Throws IllegalArgumentException if any argument is a pipeline and shellAgnostic is false.
   */
  internal fun stringifyCommandLine(command: Array<out ShellArgument>, shellAgnostic: Boolean) =
    command.joinToString(" ") { escapeArgument(it, shellAgnostic) }
}
