/*
 * Reference-graph node for one parameter of a PHP function or method, added as a child of the
 * owning function node when created. It keeps the parameter's index and records reads and writes
 * as flag bits through paramReferenced. initialize() adds references from the owning function to a
 * constant used as the default value, and attachMetaData merges metadata per declaration into a
 * user-data map. parameterFromExternalName reverses an external name of the form "owner param" by
 * resolving the owner as a method, or else as a function, and then matching the parameter by name.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefEntityImpl;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.codeInspection.reference.WritableRefEntity;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.PhpRefMetaData;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRefParameterImpl extends PhpRefElementImpl implements PhpRefParameter {
  private static final int USED_FOR_READING_MASK = 0x10000;
  private static final int USED_FOR_WRITING_MASK = 0x20000;

  /**
   * Position in the owner's parameter list, where parameterFromExternalName passes 0 for the first
   * parameter.
   */
  private final int myIndex;

  public PhpRefParameterImpl(@NotNull Parameter parameter, @NotNull RefManager manager, int index, @NotNull PhpRefFunction refFunction) {
    super(parameter.getName(), parameter, manager);
    myIndex = index;
    ((RefEntityImpl)refFunction).add(this);
  }

  @NotNull
  @Override
  public String getQualifiedName() {
    PhpNamedElement parameter = getPhpElement();
    // A missing element or a null FQN produces an empty name rather than null.
    String parameterFqn = parameter == null ? null : parameter.getFQN();
    return ObjectUtils.notNull(parameterFqn, "");
  }

  @Override
  public void paramReferenced(boolean forWriting) {
    if (forWriting) {
      setUsedForWriting();
    }
    else {
      setUsedForReading();
    }
  }

  @Override
  public boolean isPromotedField() {
    return false;
  }

  @Override
  public @Nullable PhpNamedElement getPhpElement() {
    return super.getPhpElement(Parameter.class);
  }

  @Override
  public boolean isUsedForReading() {
    return false;
  }

  @Override
  public boolean isUsedForWriting() {
    return false;
  }

  @Override
  public int getIndex() {
    return myIndex;
  }

  @Override
  public void attachMetaData(@NotNull RefElement declaration, @NotNull PhpRefMetaData data, @NotNull Key<Map<RefElement, PhpRefMetaData>> key) {
    Map<RefElement, PhpRefMetaData> metaMap = getUserData(key);
    if (metaMap == null) metaMap = new HashMap<>();
    // Metadata accumulate per declaration. The first entry applies data onto data's default meta,
    // and each later entry applies onto the stored result.
    PhpRefMetaData previousData = metaMap.getOrDefault(declaration, data.getDefaultMeta());
    PhpRefMetaData currentData = previousData.apply(data);
    metaMap.put(declaration, currentData);
    // Storing the map back matters when it was just created, and for an existing map it stores the
    // same object again.
    putUserData(key, metaMap);
  }

  private void setUsedForWriting() {
    setFlag(true, USED_FOR_WRITING_MASK);
  }

  private void setUsedForReading() {
    setFlag(true, USED_FOR_READING_MASK);
  }

  public boolean isForReading() {
    return checkFlag(USED_FOR_READING_MASK);
  }

  /**
   * Unlike paramReferenced, which only sets bits, these setters can also clear the bit.
   */
  public void setForReading(boolean forReading) {
    setFlag(forReading, USED_FOR_READING_MASK);
  }

  public boolean isForWriting() {
    return checkFlag(USED_FOR_WRITING_MASK);
  }

  public void setForWriting(boolean forWriting) {
    setFlag(forWriting, USED_FOR_WRITING_MASK);
  }

  @Override
  public synchronized void initialize() {
    PhpNamedElement parameter = getPhpElement();
    WritableRefEntity refFunction = getOwner();
    // Skips promoted fields and parameters whose owner is not a function node.
    if (parameter instanceof Parameter && refFunction instanceof PhpRefFunction && !((Parameter)parameter).isPromotedField()) {
      PsiElement defaultValue = ((Parameter)parameter).getDefaultValue();
      // Only a class constant or constant reference used as the default, such as self::LIMIT or
      // PHP_EOL, adds references, and they are attributed to the owning function.
      if (defaultValue instanceof ClassConstantReference || defaultValue instanceof ConstantReference) {
        PhpRefUtil.addReferencesTo(parameter, (RefElement)refFunction, defaultValue);
      }
    }
    // Marks the node initialized in every case, including the skipped parameters.
    setInitialized(true);
  }

  @Override
  public void accept(@NotNull RefVisitor visitor) {
    if (visitor instanceof PhpRefVisitor) {
      ReadAction.run(() -> ((PhpRefVisitor)visitor).visitRefParameter(this));
    }
    else {
      super.accept(visitor);
    }
  }

  public static @Nullable RefEntity parameterFromExternalName(@NotNull RefManagerImpl manager, @NotNull String fqName) {
    // Everything before the last space names the owner, so "Foo bar p" tries owner "Foo bar" with
    // parameter "p". Both lookups are evaluated, and the method result wins when it is not null.
    String method = StringUtil.substringBeforeLast(fqName, " ");
    RefEntity refFunctor = ObjectUtils.chooseNotNull(PhpRefMethodImpl.methodFromExternalName(manager, method),
                                                     PhpRefFunctionImpl.functionFromExternalName(manager, method));
    if (refFunctor instanceof PhpRefFunction) {
      String paramName = StringUtil.substringAfterLast(fqName, " ");
      Function function = ((PhpRefFunction)refFunctor).getPhpElement();
      if (function != null && !StringUtil.isEmpty(paramName)) {
        int order = 0;
        // order counts every parameter before the match, so it equals the matched parameter's
        // position. A name that matches no parameter ends in null.
        for (Parameter parameter : function.getParameters()) {
          if (parameter.getName().equals(paramName)) {
            return PhpRefManager.getInstance(manager).createRefParameter(parameter, order, (PhpRefFunction)refFunctor);
          }
          order++;
        }
      }
    }
    return null;
  }
}
