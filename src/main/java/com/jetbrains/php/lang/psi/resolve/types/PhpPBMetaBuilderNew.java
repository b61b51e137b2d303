/*
 * Reads override calls from the given PSI files and turns them into type mapping tables, each
 * keyed by the signature of the overridden target. Calls are first gathered by name from every
 * visited file. They are kept only when they sit in META_NAMESPACE_NAME, have exactly two
 * arguments and the second argument is a function call. That inner call's name picks one of three
 * collectors, which fill the shared table for the target. Several overrides of the same target
 * merge into one table, and the position of a mapped argument comes from a number passed to the
 * target call.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpPBMetaBuilderNew {
  private static final Logger LOG = Logger.getInstance(PhpPBMetaBuilderNew.class);

  /**
   * Returns a new map on each call; an empty input, or one with no matching overrides, gives an
   * empty map rather than null.
   */
  @NotNull
  public static Map<String, PhpMetaTypeMappingsTable> getMap(Collection<PsiFile> files) {

    Map<String, PhpMetaTypeMappingsTable> map = new HashMap<>();

    // The name filter alone also matches override functions from other namespaces, so the
    // namespace check below is what drops them.
    Collection<FunctionReference> overrides = topLevel(files, OVERRIDE_TYPE_PROVIDER_NAME);

    for (FunctionReference override : overrides) {
      if (!META_NAMESPACE_NAME.equals(override.getNamespaceName())) {
        continue;
      }

      PsiElement[] parameters = override.getParameters();
      if (parameters.length != 2) {
        continue;
      }

      PsiElement callable = parameters[0];
      // Only a call is accepted as the second argument, as in override(\foo(0), map([...])); a
      // literal or an array there skips the override.
      FunctionReference instruction = parameters[1] instanceof FunctionReference ? (FunctionReference)parameters[1] : null;
      if (instruction == null) {
        continue;
      }

      PhpReference reference = null;
      if (callable instanceof PhpReference) {
        reference = (PhpReference)callable;
      }
      else if (callable instanceof NewExpression) {
        reference = ((NewExpression)callable).getClassReference();
      }
      // A target that is neither a reference nor a new expression gives a null signature, so no
      // table is created and the override is skipped.
      String matchSignature = reference != null ? reference.getSignature() : null;
      // A table is created the first time a signature is seen and reused afterwards, so later
      // overrides of the same target add to the earlier mappings.
      PhpMetaTypeMappingsTable types = map.get(matchSignature);
      if (matchSignature != null && types == null) {
        types = new PhpMetaTypeMappingsTable();
        map.put(matchSignature, types);
      }
      if (types != null) {
        // The index is taken from the original target, not from the reference pulled out of a new
        // expression, so new-expression targets always use index 0.
        addMetaTypeMappings(instruction, types, getParameterIndex(callable));
      }
    };
    return map;
  }

  /**
   * Reads a numeric first argument of the target call as the argument position. For example,
   * \foo(2) gives 2, while \foo(), \foo($x), a target that is not a call, or a number that does
   * not parse as an int (such as 0x1F) gives 0.
   */
  private static int getParameterIndex(PsiElement callable) {
    if (callable instanceof FunctionReference) {
      PsiElement firstParameter = ((FunctionReference)callable).getParameter(0);
      if (PhpPsiUtil.isOfType(firstParameter, PhpElementTypes.NUMBER)) {
        try {
          return Integer.parseInt(firstParameter.getText());
        }
        catch (NumberFormatException e) {
          // not a valid index, fall back to the default one
        }
      }
    }
    return 0;
  }

  private static void addMetaTypeMappings(FunctionReference instruction, PhpMetaTypeMappingsTable types, int parameterIndex) {
     String instructionName = StringUtil.notNullize(instruction.getName());
    // Unknown instruction names are only logged, which can leave a table that was just created
    // still empty.
    switch (instructionName) {
      case "map":
        collectParameterValueMapping(types, instruction, parameterIndex);
        break;
      case "type":
        collectParameterTypeMapping(types, instruction);
        break;
      case "elementType":
        collectParameterElementTypeMapping(types, instruction);
        break;
      default:
        LOG.warn("no map for " + instructionName);
    }
  }

  /**
   * Handles map([...]): each key => value entry becomes one mapping at parameterIndex, and entries
   * whose value or key is of another kind are skipped without notice.
   */
  private static void collectParameterValueMapping(PhpMetaTypeMappingsTable types, FunctionReference function, int parameterIndex) {
    PsiElement[] parameters = function.getParameters();
    if (parameters.length != 1) {
      return;
    }

    PhpPsiElement arr = (PhpPsiElement)parameters[0];
    if (arr instanceof ArrayCreationExpression) {
      for (ArrayHashElement element : ((ArrayCreationExpression)arr).getHashElements()) {
        PhpPsiElement key = element.getKey();
        PhpPsiElement value = element.getValue();
        String className = null;
        if (value instanceof ClassConstantReference) {
          PhpExpression classReference = ((ClassConstantReference)value).getClassReference();
          if (classReference == null) {
            continue;
          }
          // The class part is stored as written in the source, so \App\Foo::class stores \App\Foo
          // and Foo::class stores Foo.
          className = classReference.getText();

        }
        else if (value instanceof StringLiteralExpression) {
          // A string value is used by its contents without the quotes, so 'App\Foo' stores
          // App\Foo.
          className = ((StringLiteralExpression)value).getContents();
        }

        if (className == null) {
          continue;
        }

        if (key instanceof StringLiteralExpression) {
          String k = ((StringLiteralExpression)key).getContents();
          // An empty string key is stored under a fixed substitute key instead of the empty
          // string.
          if (k.isEmpty()) {
            k = "\u03c0";
          }
          types.put(k, className, parameterIndex);
        }
        else if (key instanceof ConstantReference) {
          // Constant and class-constant keys are stored by their signatures rather than by their
          // source text.
          types.put(((ConstantReference)key).getSignature(), className, parameterIndex);
        }
        else if (key instanceof ClassConstantReference) {
          types.put(((ClassConstantReference)key).getSignature(), className, parameterIndex);
        }
      }
    }
  }

  /**
   * Handles type(...): stores the argument's source text under a fixed key with no parameter
   * index, and any argument count other than one leaves the table unchanged.
   */
  private static void collectParameterTypeMapping(PhpMetaTypeMappingsTable types, FunctionReference function) {
    PsiElement[] parameters = function.getParameters();
    if (parameters.length != 1) {
      return;
    }
    PhpPsiElement argument = (PhpPsiElement)parameters[0];
    types.put("\u03c0\u2020", argument.getText());
  }

  /**
   * Works like the type handler, but for elementType(...) and under a different fixed key.
   */
  private static void collectParameterElementTypeMapping(PhpMetaTypeMappingsTable types, FunctionReference function) {
    PsiElement[] parameters = function.getParameters();
    if (parameters.length != 1) {
      return;
    }
    PhpPsiElement argument = (PhpPsiElement)parameters[0];
    types.put("\u03c0e\u2020", argument.getText());
  }

  /**
   * Collects calls whose name equals key anywhere the recursive visitor reaches in each file, not
   * only at the top level. Inputs that are not PHP PSI elements are skipped, and results follow
   * file order, then visit order.
   */
  private static Collection<FunctionReference> topLevel(Collection<PsiFile> inputs, String key) {
    Collection<FunctionReference> result = new SmartList<>();

    for (PsiElement input : inputs) {
      if (input instanceof PhpPsiElement) {
        input.accept(new PhpRecursiveElementVisitor() {
          @Override
          public void visitPhpFunctionCall(FunctionReference reference) {
            if (key.equals(reference.getName())) {
              result.add(reference);
            }
          }
        });
      }
    }
    return result;
  }

  /**
   * Lists the same three instruction names that addMetaTypeMappings dispatches on.
   */
  public static final Collection<String> PROCESSORS_NAMES = ContainerUtil.immutableList("map", "type", "elementType");
  public static final String META_NAMESPACE_NAME = "\\PHPSTORM_META\\";
  public static final String OVERRIDE_TYPE_PROVIDER_NAME = "override";
}
