/*
 * Treats two project paths as equal after trimming whitespace and trailing slashes or backslashes.
 */
package com.jetbrains.gateway.ssh.util

fun compareProjectPaths(projectPath1: String, projectPath2: String) =
  trimPath(projectPath1) == trimPath(projectPath2)

private fun trimPath(path: String) =
  path.trim().trimEnd('/').trimEnd('\\')
