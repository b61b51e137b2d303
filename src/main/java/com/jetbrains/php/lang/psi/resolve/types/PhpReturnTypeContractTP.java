/*
 * Signs calls to a few global functions with the function's FQN and the constant values of their
 * arguments, then turns that signature into a return type. getType builds the signature only for
 * plain function calls. complete looks the function up by FQN and, for each parameter that carries
 * the contract attribute, picks the attribute argument named after that parameter's actual value,
 * splitting its string on '|'; without a match it falls back to the function's local type. Types
 * from all such parameters are merged into one union.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the return type of a global function call from the ReturnTypeContract attribute
 * declared on the function's parameters, using the constant values of the call arguments
 * (true, false, or whether an argument is passed at all).
 */
public class PhpReturnTypeContractTP implements PhpTypeProvider4 {
  /**
   * Outside unit test mode, only calls to these names are signed.
   */
  public static final Set<@NotNull String> FUNCTION_NAMES = Set.of(
    "microtime",
    "gettimeofday",
    "fscanf",
    "sscanf"
  );
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u7401');
  private static final  String ARGUMENTS_DELIMITER = ".";
  private static final  String TRUE = "true";
  private static final  String FALSE = "false";
  private static final  String EXISTS = "exists";
  private static final  String NOT_EXISTS = "notExists";
  private static final  String NULL = "null";
  public static final String ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Internal\\ReturnTypeContract";

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(PsiElement e) {
    // Method calls are also FunctionReferences, so they are excluded explicitly here.
    if (!(e instanceof FunctionReference) || e instanceof MethodReference) return null;
    String name = ((FunctionReference)e).getName();
    // In unit test mode every global function call is signed, not only the listed names; a call of a
    // variable ($f(1)) has no name.
    if (ApplicationManager.getApplication().isUnitTestMode()
        || name != null && FUNCTION_NAMES.contains(name)) {
      if (!PhpReferenceImpl.allowGlobal(((FunctionReference)e))) {
        return null;
      }
      // Each argument becomes true, false or null, so sscanf($s, '%d') is signed as
      // \sscanf.null.null and microtime(true) as \microtime.true; a call without arguments ends
      // with a bare delimiter.
      String arguments = StringUtil.join(((FunctionReference)e).getParameters(), PhpReturnTypeContractTP::getConstantValue, ARGUMENTS_DELIMITER);
      return new PhpType().add(KEY.sign(((FunctionReference)e).getFQN() + ARGUMENTS_DELIMITER + arguments));
    }
    return null;
  }

  /**
   * Anything that is not literally true or false, including variables and other constants, maps to
   * null.
   */
  private static String getConstantValue(PsiElement e) {
    if (PhpLangUtil.isTrue(e)) return TRUE;
    else if (PhpLangUtil.isFalse(e)) return FALSE;
    else return NULL;
  }

  /**
   * The expression looks as "{TP}{FQN of Function}.{Constant Argument Values joined by '.'}".
   */
  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    String subject = expression.substring(2);
    // The first delimiter ends the FQN, and everything after it is the argument list.
    int firstDelimiter = subject.indexOf(ARGUMENTS_DELIMITER);
    // Empty parts are dropped, so \microtime. yields no arguments and every contract parameter is
    // treated as absent.
    List<String> arguments = StringUtil.split(subject.substring(firstDelimiter+1), ARGUMENTS_DELIMITER);
    PhpType res = new PhpType();
    for (Function function : PhpIndex.getInstance(project).getFunctionsByFQN(subject.substring(0, firstDelimiter))) {
      // A match outside the global namespace discards the whole result, including types already
      // added for earlier functions.
      if (!PhpLangUtil.isGlobalNamespaceFQN(function.getNamespaceName())) {
        return null;
      }
      Parameter[] parameters = function.getParameters();
      for (int i = 0, length = parameters.length; i < length; i++) {

        PhpAttribute contractAttribute = ContainerUtil.getFirstItem(parameters[i].getAttributes(ATTRIBUTE_FQN));
        if (contractAttribute == null) continue;

        String actualArgumentValue;
        // A contract that has a false entry is keyed by the argument's value, and a missing
        // argument counts as false. Any other contract is keyed only by whether the argument is
        // present at that position, giving exists or notExists.
        if (findArgumentByName(contractAttribute, FALSE) != null) {
          actualArgumentValue = i < arguments.size() ? arguments.get(i) : FALSE;
        }
        else {
          actualArgumentValue = i < arguments.size() ? EXISTS : NOT_EXISTS;
        }


        // Each parameter that carries the attribute adds its types to the same union.
        res.add(getType((FunctionImpl)function, contractAttribute, actualArgumentValue));
      }
    }
    return res;
  }

  /**
   * If the matching contract argument holds 'int|string', int and string are added; a value with
   * no matching argument, such as null, falls back to the function's local type.
   */
  private PhpType getType(FunctionImpl function,
                               PhpAttribute contractAttribute,
                               String actualArgumentValue) {
    PhpType res = new PhpType();
    PhpAttribute.PhpAttributeArgument returnTypeArgument = findArgumentByName(contractAttribute, actualArgumentValue);
    if (returnTypeArgument != null) {
      StringUtil.split(StringUtil.unquoteString(returnTypeArgument.getArgument().getValue()), "|").forEach(res::add);
    }
    else {
      res.add(function.getLocalType(false));
    }
    return res;
  }

  @Nullable
  private PhpAttribute.PhpAttributeArgument findArgumentByName(PhpAttribute contractAttribute, String name) {
    // Returns the first attribute argument with the given name, or null if there is none.
    return ContainerUtil.find(contractAttribute.getArguments(), given -> given.getName().equals(name));
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {
    // This provider only completes types and never resolves signatures to elements.
    return Collections.emptyList();
  }
}
