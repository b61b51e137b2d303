/*
 * Holds a step's multiline argument. Its Type gives the PHP parameter text, such as TableNode
 * $table, while the raw text only serves toString, which appears in log messages.
 */
package com.jetbrains.php.behat.steps.generation;

public class BehatMultilineArgument {
  private final Type myType;
  private final String myValue;

  public BehatMultilineArgument(Type type, String presentableName) {
    myType = type;
    myValue = presentableName;
  }

  @Override
  public String toString() {
    return myValue;
  }

  public String getPresentableName() {
    return myType.getPresentableName();
  }

  enum Type {
    PY_STRING_NODE("PyStringNode", "$string"),
    TABLE_NODE("TableNode", "$table");

    private final String myType;
    private final String myDefaultName;

    Type(String type, String defaultName) {
      myType = type;
      myDefaultName = defaultName;
    }

    public String getPresentableName() {
      return myType + " " + myDefaultName;
    }

  }

}
