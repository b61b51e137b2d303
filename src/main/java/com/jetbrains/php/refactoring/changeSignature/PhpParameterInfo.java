package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.ParameterInfo;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpParameterTemplate;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a changed PHP signature: its index in the old signature (-1 for a new one), name,
 * declared type, initializer (the default in the declaration), by-reference and variadic flags,
 * and the value passed at call sites when the parameter is new.
 */
public class PhpParameterInfo implements ParameterInfo, PhpParameterTemplate {
  /**
   * A shared zero-length array, so callers need not allocate one.
   */
  public static final PhpParameterInfo[] EMPTY_ARRAY = new PhpParameterInfo[0];

  private final int myOldIndex;
  @NotNull private String myName;
  /**
   * An empty type text together with PhpType.EMPTY means the parameter declares no type.
   */
  @NotNull private String myTypeText = "";
  @NotNull private PhpType myType = PhpType.EMPTY;
  @Nullable private String myInitializer;
  @Nullable private String myDefaultValue;
  private boolean myPassByRef;
  private boolean myVariadic;
  private boolean myUseAnySingleVariable;

  public PhpParameterInfo(int oldIndex) {
    this(oldIndex, "");
  }

  public PhpParameterInfo(int oldIndex, @NotNull String name) {
    myOldIndex = oldIndex;
    myName = name;
  }

  /**
   * Everything as the parameter declares it.
   */
  public PhpParameterInfo(int oldIndex, @NotNull Parameter parameter) {
    this(oldIndex, parameter.getName());
    myTypeText = PhpRefactoringUtil.getParameterTypeDeclarationString(parameter);
    myType = parameter.getDeclaredType();
    myInitializer = PhpFunctionCodeGenerator.getInitializer(parameter);
    myPassByRef = parameter.isPassByRef();
    myVariadic = parameter.isVariadic();
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    // A null name is stored as "", so getName keeps its non-null contract.
    myName = name == null ? "" : name;
  }

  @Override
  public int getOldIndex() {
    return myOldIndex;
  }

  @Override
  public boolean isNew() {
    // Any negative old index means the parameter is new, not only -1.
    return myOldIndex < 0;
  }

  /**
   * The value call sites pass for this parameter when it is new.
   */
  @Override
  public @Nullable String getDefaultValue() {
    return myDefaultValue;
  }

  public void setDefaultValue(@Nullable String defaultValue) {
    myDefaultValue = defaultValue;
  }

  @Override
  public @NotNull String getTypeText() {
    return myTypeText;
  }

  public @NotNull PhpType getType() {
    return myType;
  }

  /**
   * The type and its text are set together so the two always describe the same type.
   */
  public void setType(@NotNull PhpType type, @NotNull String typeText) {
    myType = type;
    myTypeText = typeText;
  }

  @Override
  public @Nullable String getInitializer() {
    return myInitializer;
  }

  public void setInitializer(@Nullable String initializer) {
    myInitializer = initializer;
  }

  @Override
  public boolean isPassByRef() {
    return myPassByRef;
  }

  public void setIsPassByRef(boolean passByRef) {
    myPassByRef = passByRef;
  }

  @Override
  public boolean isVariadic() {
    return myVariadic;
  }

  public void setVariadic(boolean variadic) {
    myVariadic = variadic;
  }

  @Override
  public boolean isUseAnySingleVariable() {
    return myUseAnySingleVariable;
  }

  @Override
  public void setUseAnySingleVariable(boolean b) {
    myUseAnySingleVariable = b;
  }

  @Override
  public @NotNull String getParameterPreviewText() {
    return PhpFunctionCodeGenerator.generateParameter(this);
  }

  @Override
  public void updateParameter(Parameter parameter) {
    // The old index, the call-site value and the any-single-variable flag are kept; only what the
    // declaration states is re-read.
    myName = parameter.getName();
    myTypeText = PhpRefactoringUtil.getParameterTypeDeclarationString(parameter);
    myType = parameter.getDeclaredType();
    PsiElement defaultValue = parameter.getDefaultValue();
    // The initializer is the raw text of the default value, or null when there is none.
    myInitializer = defaultValue == null ? null : defaultValue.getText();
    myPassByRef = parameter.isPassByRef();
    myVariadic = parameter.isVariadic();
  }

  /**
   * A new parameter, or one that had an initializer, needs a value where it is declared.
   */
  @Override
  public boolean shouldBeInitialized() {
    // An empty initializer counts as none, so an existing parameter with "" needs no value.
    return isNew() || (myInitializer != null && !myInitializer.isEmpty());
  }

  @Override
  public String toString() {
    return getParameterPreviewText();
  }
}
