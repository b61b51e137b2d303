// Stand-in for the IDE platform's older UI builder CCFlags: how a component takes the free space of its row.
package com.intellij.ui.layout

@Suppress("EnumEntryName")
enum class CCFlags { grow, growX, growY, push, pushX, pushY }
