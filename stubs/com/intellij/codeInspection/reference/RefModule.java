// Stand-in for the IDE platform's RefModule: the reference graph node of a module.
package com.intellij.codeInspection.reference;

public interface RefModule extends RefEntity {
}
