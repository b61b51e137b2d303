// Stand-in for the IDE platform's CustomToolLanguageRuntimeType: a "language" that stands for one user-chosen tool on a target.
package com.intellij.execution.target

abstract class CustomToolLanguageRuntimeType<C : LanguageRuntimeConfiguration>(id: String) : LanguageRuntimeType<C>(id)
