// Stand-in for the IDE platform's plug-in detection of usage statistics: which plug-in a class comes from.
package com.intellij.internal.statistic.utils

/** The plug-in of a class, identified by the class's top-level packages (for example "com.jetbrains.php"). */
fun getPluginInfo(aClass: Class<*>): PluginInfo {
  // Guessed from the class name here; the platform asks the class loader of the class's plug-in.
  val parts = aClass.name.split('.')
  return PluginInfo(if (parts.size > 3) parts.take(3).joinToString(".") else aClass.name)
}
