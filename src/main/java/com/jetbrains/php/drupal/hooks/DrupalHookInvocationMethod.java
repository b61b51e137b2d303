/*
 * Recognises PHP calls that invoke Drupal hooks and reads hook names out of their arguments. Each
 * constant pairs a function or method name with the zero-based index of the argument that holds
 * the hook name, plus a flag saying whether the call is a method call. sameNameAndType matches a
 * call by name and kind, and suitsSlow adds a receiver type check for the method forms.
 * mayBeInvokedBy filters candidate hook names, while getHookNamesFromInvocation extracts names
 * from a call. The alter forms append "_alter" to each name they read.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DrupalHookInvocationMethod {
  MODULE_INVOKE_ALL_6_7_8("module_invoke_all", 0, false),
  MODULE_INVOKE_6_7_8("module_invoke", 1, false),
  DRUPAL_ALTER_6_7_8("drupal_alter", 0, false) {
    @Override
    public boolean mayBeInvokedBy(String hookName) {
      // Alter forms only invoke hooks whose names end in _alter, so any other name is rejected
      // before the arguments are read.
      return hookName.endsWith(ALTER_IMPL_SUFFIX);
    }

    @Override
    public String @Nullable [] getHookNamesFromInvocation(FunctionReference functionReference) {
      String[] shortHookName = super.getHookNamesFromInvocation(functionReference);
      if (shortHookName != null) {
        // Example: drupal_alter('form', ...) gives {"form"}, which becomes {"form_alter"}; names
        // failing isValidHookName are dropped rather than failing the call.
        List<String> filtered = ContainerUtil.filter(shortHookName, x -> isValidHookName(x));
        return ContainerUtil.map2Array(filtered, String.class, s -> s + ALTER_IMPL_SUFFIX);
      }
      return null;
    }
  },
  MODULE_HANDLER_INVOKE_ALL_8("invokeAll", 0, true) {
    @Override
    public boolean suitsSlow(FunctionReference reference) {
      // invokeAll counts only when the receiver's type includes ModuleHandlerInterface, so
      // same-named methods of other classes do not match.
      return super.suitsSlow(reference) && isInModuleHandler(reference);
    }
  },
  MODULE_HANDLER_INVOKE_8("invoke", 1, true) {
    @Override
    public boolean suitsSlow(FunctionReference reference) {
      return super.suitsSlow(reference) && isInModuleHandler(reference);
    }
  },
  MODULE_HANDLER_ALTER_8("alter", 0, true) {
    @Override
    public boolean mayBeInvokedBy(String hookName) {
      return hookName.endsWith(ALTER_IMPL_SUFFIX);
    }

    @Override
    public String @Nullable [] getHookNamesFromInvocation(FunctionReference functionReference) {
      // For the alter method, the argument may be either one string or an array of strings.
      PsiElement parameter = functionReference.getParameter(getHookParameterNumber());
      if (parameter == null) {
        return null;
      }
      if (parameter instanceof StringLiteralExpression) {
        // A literal that has child PSI elements is not taken as a fixed name.
        if (parameter.getChildren().length != 0) {
          return null;
        }
        String name = (((StringLiteralExpression)parameter).getContents()) + ALTER_IMPL_SUFFIX;
        if (!isValidHookName(name)) {
          return null;
        }
        return new String[]{name};
      }
      // Example: alter(['form', 'node_form'], ...) yields form_alter and node_form_alter; entries
      // that are not plain literals are skipped, but one invalid name makes the whole call return
      // null.
      if (parameter instanceof ArrayCreationExpression) {
        final SmartList list = new SmartList();
        for (PsiElement child : parameter.getChildren()) {
          IElementType childType = child.getNode().getElementType();
          if (PhpElementTypes.ARRAY_VALUE == childType) {
            PsiElement[] valueChildren = child.getChildren();
            if (valueChildren.length == 1) {
              PsiElement valueChild = valueChildren[0];
              if (valueChild instanceof StringLiteralExpression && valueChild.getChildren().length == 0) {
                final String name = ((StringLiteralExpression)valueChild).getContents() + ALTER_IMPL_SUFFIX;
                if (!isValidHookName(name)) {
                  return null;
                }
                list.add(name);
              }
            }
          }
        }
        // An array with no usable entries yields null rather than an empty array.
        return list.isEmpty() ? null : ArrayUtilRt.toStringArray(list);
      }
      return null;
    }

    @Override
    public boolean suitsSlow(FunctionReference reference) {
      return super.suitsSlow(reference) && isInModuleHandler(reference);
    }
  };

  @NonNls
  private static final String ALTER_IMPL_SUFFIX = "_alter";
  @NonNls
  private static final String MODULE_HANDLER_INTERFACE_FQN = "\\Drupal\\Core\\Extension\\ModuleHandlerInterface";

  /**
   * The PHP function or method name that sameNameAndType compares exactly.
   */
  private final String name;
  private final int hookParameterNumber;
  /**
   * Whether a matching call must be a MethodReference, as checked in sameNameAndType.
   */
  private final boolean isMethod;

  DrupalHookInvocationMethod(@NonNls String name, int hookParameterNumber, boolean isMethod) {
    this.name = name;
    this.hookParameterNumber = hookParameterNumber;
    this.isMethod = isMethod;
  }

  public boolean sameNameAndType(String name, FunctionReference reference) {
    // The name must match exactly and the call's kind must agree, so a free function and a method
    // with the same name are never confused.
    return this.name.equals(name) &&
           this.isMethod == reference instanceof MethodReference;
  }

  /**
   * Zero-based. For {@link #MODULE_INVOKE_ALL_6_7_8} is 0,
   * for {@link #MODULE_INVOKE_6_7_8} is 1.
   * For {@link #DRUPAL_ALTER_6_7_8} is 0.
   */
  protected int getHookParameterNumber() {
    return hookParameterNumber;
  }

  public boolean mayBeInvokedBy(String hookName) {
    // The base form accepts every hook name; only the alter forms narrow it.
    return true;
  }

  public String @Nullable [] getHookNamesFromInvocation(FunctionReference functionReference) {
    // Example: module_invoke($module, 'cron') reads argument 1 and gives {"cron"}; a variable in
    // that position gives null.
    PsiElement hookParameter = functionReference.getParameter(getHookParameterNumber());
    if (!(hookParameter instanceof StringLiteralExpression)) {
      return null;
    }
    if (hookParameter.getChildren().length != 0) {
      return null;
    }
    String contents = ((StringLiteralExpression)hookParameter).getContents();
    if (!isValidHookName(contents)) {
      return null;
    }
    return new String[]{contents};
  }

  public boolean suitsSlow(FunctionReference reference) {
    // No extra check here; the method forms override this with the ModuleHandlerInterface test.
    return true;
  }

  private static boolean isInModuleHandler(FunctionReference functionReference) {
    if (!(functionReference instanceof MethodReference)) {
      return false;
    }
    MethodReference reference = (MethodReference)functionReference;
    PhpExpression expression = reference.getClassReference();
    if (expression == null) {
      return false;
    }
    PhpType type = expression.getType();
    // The receiver's type is converted with global for the project before its type strings are
    // compared with the interface name.
    type = type.global(reference.getProject());
    if (type == null) {
      return false;
    }
    return type.getTypes().contains(MODULE_HANDLER_INTERFACE_FQN);
  }

  private static boolean isValidHookName(@NotNull final String name) {
    // Accepts only letters, digits and underscores: "node_view" passes and "node-view" fails; an
    // empty string passes, since the loop never runs.
    for (int i = 0; i < name.length(); ++i) {
      char c = name.charAt(i);
      if (c != '_' && !(Character.isLetterOrDigit(c))) {
        return false;
      }
    }
    return true;
  }
}
