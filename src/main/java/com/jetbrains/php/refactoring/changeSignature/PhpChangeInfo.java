package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The new signature of a PHP function next to the one it had when the change was described: new
 * parameters (each with its old index), visibility, name and return type, the callers the new
 * parameters are propagated to, whether new constructor parameters get fields assigned, and
 * whether the doc comment's @param tags follow.
 */
public class PhpChangeInfo implements ChangeInfo {
  @NotNull private final PhpMethodDescriptor myDescriptor;
  private final PhpParameterInfo @NotNull [] myNewParameters;
  @NotNull private final List<PhpParameterInfo> myOldParameters;
  @Nullable private final String myNewVisibility;
  @Nullable private final String myOldVisibility;
  @NotNull private final String myNewName;
  @Nullable private final String myOldName;
  @Nullable private final String myNewReturnType;
  @Nullable private final String myOldReturnType;
  @NotNull private final Set<Function> myFunctionsToPropagation;
  private final boolean myInitializeParameters;
  private final boolean myFixPhpDoc;

  public PhpChangeInfo(@NotNull PhpMethodDescriptor descriptor,
                       PhpParameterInfo @NotNull [] newParameters,
                       @Nullable String newVisibility,
                       @Nullable String newName,
                       @Nullable String newReturnType,
                       @Nullable Set<Function> functionsToPropagation,
                       boolean initializeParameters,
                       boolean fixPhpDoc) {
    myDescriptor = descriptor;
    myNewParameters = newParameters;
    // The old parameters, visibility, name and return type are all read from the descriptor when
    // this object is built.
    myOldParameters = descriptor.getParameters();
    myNewVisibility = newVisibility;
    myOldVisibility = descriptor.getVisibility();
    myOldName = descriptor.getName();
    // A null new name keeps the old one, so isNameChanged stays false. A null old name becomes "".
    myNewName = newName == null ? StringUtil.notNullize(myOldName) : newName;
    myNewReturnType = newReturnType;
    myOldReturnType = descriptor.getReturnTypeText();
    // The set is copied in insertion order, so later changes to the passed set do not affect it.
    // Null means no propagation.
    myFunctionsToPropagation = functionsToPropagation == null ? Collections.emptySet() : new LinkedHashSet<>(functionsToPropagation);
    myInitializeParameters = initializeParameters;
    myFixPhpDoc = fixPhpDoc;
  }

  public @NotNull PhpMethodDescriptor getMethodDescriptor() {
    return myDescriptor;
  }

  @Override
  public @NotNull Function getMethod() {
    return myDescriptor.getMethod();
  }

  @Override
  public PhpParameterInfo @NotNull [] getNewParameters() {
    return myNewParameters;
  }

  public @NotNull List<PhpParameterInfo> getOldParameters() {
    return myOldParameters;
  }

  /**
   * True when a parameter was added or removed or the order changed.
   */
  @Override
  public boolean isParameterSetOrOrderChanged() {
    // A different count means a change. With the same count, an old index that differs from the
    // position means a reorder or a new parameter: a swap gives [1,0], which returns true.
    if (myNewParameters.length != myOldParameters.size()) return true;
    for (int i = 0; i < myNewParameters.length; i++) {
      if (myNewParameters[i].getOldIndex() != i) return true;
    }
    return false;
  }

  @Override
  public boolean isParameterNamesChanged() {
    for (PhpParameterInfo parameter : myNewParameters) {
      int oldIndex = parameter.getOldIndex();
      // A new parameter has no valid old index, so it has no old name to compare and is skipped.
      if (oldIndex >= 0 && oldIndex < myOldParameters.size() &&
          !myOldParameters.get(oldIndex).getName().equals(parameter.getName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isParameterTypesChanged() {
    for (PhpParameterInfo parameter : myNewParameters) {
      int oldIndex = parameter.getOldIndex();
      if (oldIndex >= 0 && oldIndex < myOldParameters.size()) {
        PhpParameterInfo old = myOldParameters.get(oldIndex);
        // "Type" here also covers by-reference, variadic and the default value. A null default and
        // an empty one count as equal.
        if (!old.getTypeText().equals(parameter.getTypeText()) || old.isPassByRef() != parameter.isPassByRef() ||
            old.isVariadic() != parameter.isVariadic() ||
            !StringUtil.notNullize(old.getInitializer()).equals(StringUtil.notNullize(parameter.getInitializer()))) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isGenerateDelegate() {
    return false;
  }

  @Override
  public boolean isNameChanged() {
    // An empty new name never counts as a rename.
    return !myNewName.isEmpty() && !Objects.equals(myNewName, myOldName);
  }

  @Override
  public @NotNull String getNewName() {
    return myNewName;
  }

  public @Nullable String getOldName() {
    return myOldName;
  }

  public boolean isVisibilityChanged() {
    // A null new visibility means it is left unchanged.
    return myNewVisibility != null && !Objects.equals(myNewVisibility, myOldVisibility);
  }

  public @Nullable String getNewVisibility() {
    return myNewVisibility;
  }

  @Override
  public boolean isReturnTypeChanged() {
    // Null, blank and padded texts compare trimmed: " int" equals "int", and null equals "".
    return !StringUtil.notNullize(myNewReturnType).trim().equals(StringUtil.notNullize(myOldReturnType).trim());
  }

  public @Nullable String getNewReturnType() {
    return myNewReturnType;
  }

  public @NotNull Set<Function> getFunctionsToPropagation() {
    return myFunctionsToPropagation;
  }

  public boolean isConstructor() {
    return myDescriptor.isConstructor();
  }

  public boolean isInitializeParameters() {
    return myInitializeParameters;
  }

  public boolean isFixPhpDoc() {
    return myFixPhpDoc;
  }

  @Override
  public Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }
}
