// Stand-in for the IDE platform's UsageType: the kind of a usage (read, write, method call, import...), used to group usages.
package com.intellij.usages.impl.rules;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class UsageType {
  public static final UsageType CLASS_INSTANCE_OF = new UsageType(() -> "Usage in instanceof");
  public static final UsageType CLASS_IMPORT = new UsageType(() -> "Usage in import");
  public static final UsageType CLASS_CAST_TO = new UsageType(() -> "Usage in cast target type");
  public static final UsageType CLASS_EXTENDS_IMPLEMENTS_LIST = new UsageType(() -> "Usage in extends/implements clause");
  public static final UsageType CLASS_STATIC_MEMBER_ACCESS = new UsageType(() -> "Class static member access");
  public static final UsageType CLASS_NEW_OPERATOR = new UsageType(() -> "New instance creation");
  public static final UsageType CLASS_CATCH_CLAUSE_PARAMETER_DECLARATION = new UsageType(() -> "Usage in catch clause");
  public static final UsageType CLASS_METHOD_RETURN_TYPE = new UsageType(() -> "Method return type");
  public static final UsageType CLASS_METHOD_PARAMETER_DECLARATION = new UsageType(() -> "Method parameter declaration");
  public static final UsageType CLASS_FIELD_DECLARATION = new UsageType(() -> "Field declaration");
  public static final UsageType CLASS_LOCAL_VAR_DECLARATION = new UsageType(() -> "Local variable declaration");
  public static final UsageType READ = new UsageType(() -> "Value read");
  public static final UsageType WRITE = new UsageType(() -> "Value write");
  public static final UsageType LITERAL_USAGE = new UsageType(() -> "Usage in string constants");
  public static final UsageType COMMENT_USAGE = new UsageType(() -> "Usage in comments");
  public static final UsageType UNCLASSIFIED = new UsageType(() -> "Unclassified usage");
  public static final UsageType RECURSION = new UsageType(() -> "Recursive call");
  public static final UsageType DELEGATE_TO_SUPER = new UsageType(() -> "Delegate to super method");
  public static final UsageType DELEGATE_TO_ANOTHER_INSTANCE = new UsageType(() -> "Delegate to another instance method");
  public static final UsageType DELEGATE_TO_SUPER_PARAMETERS_CHANGED = new UsageType(() -> "Delegate to super method with changed parameters");
  public static final UsageType DELEGATE_TO_ANOTHER_INSTANCE_PARAMETERS_CHANGED =
    new UsageType(() -> "Delegate to another instance method with changed parameters");

  private final Supplier<String> myName;

  public UsageType(@NotNull Supplier<String> name) {
    myName = name;
  }

  /** @deprecated use the supplier form */
  @Deprecated
  public UsageType(@NotNull String name) {
    this(() -> name);
  }

  public @NotNull String toString() {
    return myName.get();
  }
}
