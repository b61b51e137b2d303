/*
 * Lists the Behat base types a context class can derive from, each with its FQN and whether it is
 * an interface. getContextRoot uses the declaration order as its lookup priority.
 */
package com.jetbrains.php.behat;

import org.jetbrains.annotations.NotNull;

public enum BehatContextRoot {
  CONTEXT_CLASS("\\Behat\\Behat\\Context\\BehatContext", false),
  CONTEXT_INTERFACE("\\Behat\\Behat\\Context\\ContextInterface", true),
  CONTEXT_INTERFACE_NEW("\\Behat\\Behat\\Context\\Context", true);

  private final String myFqn;
  private final boolean myIsInterface;

  BehatContextRoot(@NotNull String fqn, boolean isInterface) {
    myFqn = fqn;
    myIsInterface = isInterface;
  }

  public String getFqn() {
    return myFqn;
  }

  public boolean isInterface() {
    return myIsInterface;
  }
}
