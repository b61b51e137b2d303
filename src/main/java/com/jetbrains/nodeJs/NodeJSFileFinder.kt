package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import java.net.URI

/**
 * Finds the local file of a script Node.js reports: file URLs and absolute paths; built-in modules (node:...) have none.
 */
class NodeJSFileFinder(private val project: Project) : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project): VirtualFile? {
    val path = when {
      // URI.getPath decodes escapes, so "%20" becomes a space. A malformed URL throws
      // IllegalArgumentException here.
      url.scheme == "file" -> URI.create(url.toExternalForm()).path
      // Without a scheme, only absolute paths count; relative ones give null.
      url.scheme == null && url.path.startsWith("/") -> url.path
      else -> return null
    }
    return LocalFileSystem.getInstance().findFileByPath(path)
  }
}
