/*
 * Builds a one-line display summary of local-to-remote path mappings. getPresentation joins the
 * text of each mapping with "; ". present renders one mapping as local root, arrow, remote root.
 * When the local root lies inside the project base directory, present swaps that prefix for the
 * placeholder.
 */
@file:JvmName("RemoteMappingsUIUtil")

package com.jetbrains.plugins.remotesdk.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathMappingSettings
import com.intellij.util.ui.UIUtil
import java.io.File
import kotlin.jvm.JvmOverloads

@JvmOverloads
fun getPresentation(project: Project, mappings: List<PathMappingSettings.PathMapping>, projectRootPlaceholder: String = "<Project root>"): String? {
  val sb = StringBuilder()
  for (mapping in mappings) {
    if (sb.isNotEmpty()) sb.append("; ")
    sb.append(present(project, mapping, projectRootPlaceholder))
  }

  // An empty mapping list yields null rather than an empty string.
  return if (sb.isNotEmpty()) sb.toString() else null
}

fun present(project: Project, mapping: PathMappingSettings.PathMapping, projectRootPlaceholder: String): String {
  // Without a project base path, no placeholder can apply, so the raw local root is shown.
  val basePath = project.basePath ?: return mapping.localRoot + UIUtil.rightArrow() + mapping.remoteRoot
  val projectBaseDir = File(basePath)
  val localFile = File(mapping.localRoot)
  // Non-strict check, so a local root equal to the base directory also gets the placeholder.
  if (FileUtil.isAncestor(projectBaseDir, localFile, false)) {
    var relativePath = FileUtil.getRelativePath(projectBaseDir, localFile)
    // For example, "src" becomes "/src", "./src" becomes "/src", and "." becomes empty, so the
    // result reads just the placeholder followed by the arrow.
    if (relativePath != null) {
      // Normalize so the path always starts with "/" after the placeholder
      relativePath = if (relativePath.startsWith("./") || "." == relativePath) relativePath.substring(1) else if (!relativePath.startsWith("/")) "/" + relativePath else relativePath
      return projectRootPlaceholder + relativePath + UIUtil.rightArrow() + mapping.remoteRoot
    }
  }
  return mapping.localRoot + UIUtil.rightArrow() + mapping.remoteRoot
}
