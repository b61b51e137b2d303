// Stand-in for com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor: the settings form of a library's properties.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.options.UnnamedConfigurable;

public abstract class LibraryPropertiesEditor implements UnnamedConfigurable {
}
