// Stand-in for the Node.js plug-in's NodePackageDescriptor: the names under which a Node.js package may be installed.
package com.intellij.javascript.nodejs.util;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class NodePackageDescriptor {
  private final List<String> myPackageNames;

  public NodePackageDescriptor(String @NotNull ... packageNames) {
    myPackageNames = List.of(packageNames);
  }
}
