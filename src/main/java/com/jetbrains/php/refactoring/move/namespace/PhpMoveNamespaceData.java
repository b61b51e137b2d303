/*
 * Holds one namespace move: the namespace, its new name, the target directory and a do-not-move
 * flag. The namespace and name are fixed at construction, while the directory and the flag start
 * at their given and false values and can be changed afterwards through the setters.
 */
package com.jetbrains.php.refactoring.move.namespace;

import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;

public class PhpMoveNamespaceData {
  private final PhpNamespace myNamespace;
  private final String myNewNamespaceName;
  private String myNewDirectory;
  private boolean myDoNotMove;

  public PhpMoveNamespaceData(@NotNull PhpNamespace namespace, @NotNull String newNamespaceName, @NotNull String newDirectory) {
    myDoNotMove = false;
    myNamespace = namespace;
    myNewNamespaceName = newNamespaceName;
    myNewDirectory = newDirectory;
  }

  public PhpNamespace getNamespace() {
    return myNamespace;
  }

  public String getNewNamespaceName() {
    return myNewNamespaceName;
  }

  public String getNewDirectory() {
    return myNewDirectory;
  }

  public void setNewDirectory(String newDirectory) {
    myNewDirectory = newDirectory;
  }

  public boolean isDoNotMove() {
    return myDoNotMove;
  }

  public void setDoNotMove(boolean doNotMove) {
    myDoNotMove = doNotMove;
  }
}
