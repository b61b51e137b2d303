// Stand-in for the platform's DebuggableFileFinder: finds the local file of a script URL.
package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

interface DebuggableFileFinder {
  fun findFile(url: Url, project: Project): VirtualFile?
}
