// Stand-in for the IDE platform's Kotlin project helpers: the project's folder.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
