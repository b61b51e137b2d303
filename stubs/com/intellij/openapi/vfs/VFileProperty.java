// Stand-in for the IDE platform's VFileProperty.
package com.intellij.openapi.vfs;

public enum VFileProperty { HIDDEN, SPECIAL, SYMLINK }
