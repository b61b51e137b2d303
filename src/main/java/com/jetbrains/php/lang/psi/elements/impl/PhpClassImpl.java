/*
 * PSI element for a PHP class-like declaration: a class, interface, trait, enum or anonymous
 * class. Structural questions (kind, modifiers, super name, interfaces, traits, mixins) are
 * answered from the green stub when one exists, and from the syntax tree otherwise. Own fields
 * merge declared properties and constants, doc @property tags, promoted constructor parameters and
 * dynamic fields. Dynamic fields are inferred from the last writes to $this-> fields in the
 * class's methods and are represented by range-anchored fake field elements. Inherited methods are
 * looked up in a fixed order: own, traits, superclasses, interfaces, then mixins. Inherited fields
 * are found by a breadth-first walk that knows about PHPUnit setUp methods, and most derived maps
 * are kept in CachedValuesManager caches on the element.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.base.Predicates;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformIcons;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;
import com.jetbrains.php.lang.psi.stubs.PhpClassStubImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import gnu.trove.THashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * The stub carries precomputed flags (abstract, final, trait uses, constructor fields, property
 * and method tags), so most queries check getGreenStub() first and only walk the tree when no stub
 * is attached.
 */
public final class PhpClassImpl extends PhpNamedElementImpl<PhpClassStub> implements PhpClass, PhpDeprecationAttributeOwner, PhpTypeDeclarationOwner<PhpBackedEnumTypeImpl> {
  private static final boolean FIELDS_FROM_CONSTRUCTORS = true;
  /**
   * Element types of the children that hold field lists, covering properties and constants alike;
   * own declared fields are gathered from these in both the stub path and the tree path.
   */
  private static final TokenSet FIELDS_TS = TokenSet.create(PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS);
  /**
   * getImplicitEnumInterfaces chooses only between the generic backed and unit interfaces, while
   * getTypeAwareImplicitEnumInterfaces also uses the int and string variants below.
   */
  public static final String BACKED_ENUM_FQN = "\\BackedEnum";
  public static final String INT_BACKED_ENUM_FQN = "\\IntBackedEnum";
  public static final String STRING_BACKED_ENUM_FQN = "\\StringBackedEnum";
  public static final String UNIT_ENUM_FQN = "\\UnitEnum";

  /**
   * The order of checks decides the icon: trait, interface and enum return before any hierarchy
   * lookup; then test and exception ancestry, then abstract, final and anonymous. For example, an
   * abstract class whose ancestor is named Exception gets ABSTRACT_EXCEPTION, not ABSTRACT_CLASS.
   */
  private static final Function<PhpClass, Icon> CLASS_ICON_EVALUATOR = clazz -> {
    if (clazz.isTrait()) {
      return PhpIcons.TRAIT;
    }
    if (clazz.isInterface()) {
      return PhpIcons.INTERFACE;
    }
    if (clazz.isEnum()) {
      return PlatformIcons.ENUM_ICON;
    }

    // Refs give the walk's lambda mutable state; a plain local boolean could not be assigned from
    // inside it.
    Ref<Boolean> isTestClassRef = new Ref<>(false);
    Ref<Boolean> isExceptionClassRef = new Ref<>(false);
    // The superclass walk needs the index, so it is skipped in dumb mode and for invalid elements;
    // in that case the class falls through to the plain abstract, final, anonymous or class icon.
    if (clazz.isValid() && !DumbService.getInstance(clazz.getProject()).isDumb()) {
      PhpClassHierarchyUtils.processSuperClasses(clazz, true, true, param -> {
        if (PhpUnitUtil.isRootTestClass(param)) {
          isTestClassRef.set(true);
        }
        else if (PhpLangUtil.equalsClassNames("Exception", param.getNameCS())) {
          isExceptionClassRef.set(true);
        }

        // Returning false ends the walk as soon as either flag is set, so at most one of the two
        // flags can become true.
        return !isTestClassRef.get() && !isExceptionClassRef.get();
      });
    }

    if (isTestClassRef.get()) {
      if (clazz.isFinal()) {
        return PhpIcons.FINAL_TEST_CLASS;
      }
      else {
        return clazz.isAbstract() ? PhpIcons.ABSTRACT_TEST_CLASS : PhpIcons.PHP_TEST_CLASS;
      }
    }
    if (isExceptionClassRef.get()) {
      if (clazz.isFinal()) {
        return PhpIcons.FINAL_EXCEPTION;
      }
      else {
        return clazz.isAbstract() ? PhpIcons.ABSTRACT_EXCEPTION : PhpIcons.EXCEPTION;
      }
    }

    if (clazz.isAbstract()) {
      return PhpIcons.ABSTRACT_CLASS;
    }
    if (clazz.isFinal()) {
      return PhpIcons.FINAL_CLASS;
    }
    if (clazz.isAnonymous()) {
      return PlatformIcons.ANONYMOUS_CLASS_ICON;
    }
    return PhpIcons.CLASS;
  };

  /**
   * getIcon passes this to the deferred icon so the base icon, with any attribute decoration from
   * PhpIcons.withAttribute, is computed later instead of on the caller's thread.
   */
  @VisibleForTesting
  public final static Function<PhpClass, Icon> CLASS_ATTRIBUTE_ICON_EVALUATOR =
    phpClass -> PhpIcons.withAttribute(phpClass, CLASS_ICON_EVALUATOR.apply(phpClass));

  // Orders subclasses before their superclasses; unrelated classes compare as equal.
  private static final Comparator<PhpClass> COMPARATOR = (o1, o2) -> {
    // Distinct objects with equal FQNs, such as the same class declared in two files, also fall
    // through to 0.
    if (o1 != o2 && !PhpLangUtil.equalsClassNames(o1.getFQN(), o2.getFQN())) {
      PhpIndex index = PhpIndex.getInstance(o1.getProject());
      if (PhpType.findSuper(o2.getFQN(), o1.getFQN(), index)) {
        return -1;
      }
      if (PhpType.findSuper(o1.getFQN(), o2.getFQN(), index)) {
        return 1;
      }
    }
    return 0;
  };

  /**
   * True when either the since-tag check or the removed-tag check reports the element unavailable;
   * findFieldsByName uses it to hold such fields back as a fallback result.
   */
  @NotNull
  public static final Condition<PhpNamedElement> NOT_AVAILABLE_BY_LANGUAGE_LEVEL =
    Conditions.or(element -> PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableBySinceTag(element),
                  element -> PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableByRemovedTag(element));

  /**
   * Both names are used to tag where a dynamic field is assigned and to decide whether a
   * superclass's setUp-assigned fields stay reachable from a subclass.
   */
  public static final String PHPUNIT_SETUP_METHOD = "setUp";
  public static final String PHPUNIT_SETUP_BEFORE_CLASS_METHOD = "setUpBeforeClass";

  /**
   * Used when the element is built from the parsed tree; the stub constructor below serves
   * index-backed elements.
   */
  public PhpClassImpl(ASTNode node) {
    super(node);
  }

  public PhpClassImpl(final PhpClassStub stub) {
    super(stub, PhpStubElementTypes.CLASS);
  }

  /**
   * Keys combine the lower-cased name with the constant and doc-property flags, so $Foo and $foo
   * collapse into one entry while a constant and a property with the same name are kept apart.
   */
  @Override
  public Collection<Field> getFields() {
    Map<PhpFieldDescriptor, Field> allFields = new HashMap<>();
    getFieldsInternal(this, allFields);
    return allFields.values();
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  @Override
  public @Nullable PhpDeprecationInfo getDeprecationInfo() {
    return FunctionImpl.getDeprecationInfoFromAttribute(this);
  }

  /**
   * For each key, the first field seen normally wins. A later field replaces it only if it is not
   * a MyRenamableFakePsiElement and the stored one belongs to Object, to a trait, or to no class.
   * So a declared field can override one contributed by a trait, but a dynamic field never
   * displaces anything already stored.
   */
  private static void getFieldsInternal(PhpClass phpClass, Map<PhpFieldDescriptor, Field> allFields) {
    PhpClassHierarchyUtils.processFields(phpClass, phpClass, (field, subClass, baseClass) -> {
      @NonNls String name = field.getName();
      // Fields with null or empty names are ignored and never reach the map.
      if (!StringUtil.isEmpty(name)) {
        name = StringUtil.toLowerCase(name);
        PhpFieldDescriptor key = new PhpFieldDescriptor(name, field.isConstant(), field instanceof PhpDocProperty);
        Field current = allFields.get(key);
        PhpClass currentContainingClass = current == null ? null : current.getContainingClass();
        if ((current == null || !(field instanceof MyRenamableFakePsiElement)) &&
            (currentContainingClass == null ||
             PhpLangUtil.isObject(currentContainingClass) ||
             currentContainingClass.isTrait())) {
          allFields.put(key, field);
        }
      }

      // Always true, so processFields visits every field of the hierarchy.
      return true;
    }, false, true);
  }

  /**
   * Only PhpClassImpl instances can answer; any other PhpClass yields false. With a stub the
   * stored flag is read directly. Otherwise a reaching-definitions pass starts at the class
   * declaration instruction, and the result is true only when the class FQN can be undefined there
   * but can never be defined. If no declaration instruction exists, the method also returns false.
   */
  public static boolean isDeclaredIfNotExists(PhpClass c) {
    if (c instanceof PhpClassImpl) {
      PhpClassStub stub = ((PhpClassImpl)c).getGreenStub();
      if (stub instanceof PhpClassStubImpl) {
        return ((PhpClassStubImpl)stub).isDeclaredIfNotExists();
      }
      else {
        PhpClassDeclarationInstruction instruction = PhpControlFlowUtil.getInstruction(c, PhpClassDeclarationInstruction.class);
        if (instruction != null) {
          Ref<Boolean> canBeDefined = Ref.create(false);
          Ref<Boolean> canBeUndefined = Ref.create(false);
          PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined, c.getFQN(), PhpUndefinedClassInspection.DF_ANALYZER);
          return !canBeDefined.get() && canBeUndefined.get();
        }
      }
    }

    return false;
  }

  /**
   * Uses the stricter mode, so dynamic fields assigned outside the constructor (in setUp or other
   * methods) are left out.
   */
  @Override
  public Field[] getOwnFields() {
    return getOwnFields(true);
  }

  @Override
  public Field[] getOwnFields(boolean dynamicFieldsOnlyFromConstructor) {
    Collection<? extends Field> values = getOwnFieldMap().values();
    if (dynamicFieldsOnlyFromConstructor) {
      // Declared fields always pass; a dynamic field passes only when its init place is
      // CONSTRUCTOR.
      values = ContainerUtil.filter(values, item -> !isDynamicFieldNotFromConstructor(item));
    }

    return values.toArray(Field.ARRAY_FACTORY.create(values.size()));
  }

  private MultiMap<CharSequence, Field> getOwnFieldMap() {
    //noinspection unchecked
    return CachedValuesManager.getCachedValue(this, () -> {
      MultiMap<CharSequence, Field> res = MultiMap.create();
      res.putAllValues(getOwnDeclaredFieldMap());
      // The declared names are copied before the loop, so two dynamic assignments to the same
      // undeclared name are both kept, while a dynamic $x is dropped whenever a property $x is
      // declared.
      Set<CharSequence> declaredFields = new HashSet<>(res.keySet());
      for (Map.Entry<CharSequence, Collection<Field>> entry : getOwnDynamicFieldMap().entrySet()) {
        for (Field field : entry.getValue()) {
          if (!declaredFields.contains(field.getName())) {
            res.putValue(field.getName(), field);
          }
        }
      }
      return CachedValueProvider.Result.create(res, this);
    });
  }

  /**
   * Kept apart from the dynamic map so that findOwnFieldsByName can look at declared fields first
   * and fall back to dynamic ones only when none match.
   */
  public MultiMap<CharSequence, Field> getOwnDeclaredFieldMap() {
    //noinspection unchecked
    return CachedValuesManager.getCachedValue(this, () ->
      CachedValueProvider.Result.create(getOwnFieldsInternal(), this));
  }

  MultiMap<CharSequence, Field> getOwnDynamicFieldMap() {
    //noinspection unchecked
    return CachedValuesManager.getCachedValue(this, () ->
      CachedValueProvider.Result.create(collectDynamicFields(), this));
  }

  /**
   * Each doc tag contributes its PhpDocProperty stub child when it has one; tags without a
   * property child are dropped, and a missing doc comment gives an empty stream.
   */
  private @NotNull Stream<PhpDocProperty> docProperties() {
    PhpDocComment docComment = getDocComment();
    if (docComment == null) return Stream.empty();
    return StreamEx.of(((PhpDocCommentImpl)docComment).getDocTagByClass(PhpDocTag.class))
      .map(tag -> PsiTreeUtil.getStubChildOfType(tag, PhpDocProperty.class))
      .nonNull();
  }

  private MultiMap<CharSequence, Field> getOwnFieldsInternal() {
    MultiMap<CharSequence, Field> fields = MultiMap.create();

    PhpClassStub stub = getGreenStub();

    // The stub's hasPropertyTags flag avoids loading the doc comment when it has no @property
    // tags; without a stub the doc comment is always scanned.
    if (stub == null || stub.hasPropertyTags()) {
      docProperties()
        .forEach(phpDocProperty -> {
          String phpDocPropertyName = phpDocProperty.getName();
          // A @property tag without a usable name would give an empty key, so it is skipped.
          if (!phpDocPropertyName.isEmpty()) {
            fields.putValue(phpDocPropertyName, phpDocProperty);
          }
        });
    }

    if (stub != null) {
      // In the stub path the field lists come from stub children; in the tree path below, the
      // direct Field children of each list node are taken.
      for (PhpClassFieldsList list : stub.getChildrenByType(FIELDS_TS, PhpClassFieldsList.ARRAY_FACTORY)) {
        for (Field field : list.getFields()) {
          fields.putValue(field.getName(), field);
        }
      }
    }
    else {
      for (PsiElement element : findChildrenByType(FIELDS_TS)) {
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof Field) {
            fields.putValue(((Field)child).getName(), (Field)child);
          }
        }
      }
    }

    // Promoted constructor parameters are declarations too, so they are stored next to ordinary
    // properties under their parameter name.
    Method constructor = getOwnConstructor();
    if (constructor != null) {
      for (Parameter parameter : constructor.getParameters()) {
        if (parameter instanceof PhpPromotedFieldParameterImpl) {
          fields.putValue(parameter.getName(), (PhpPromotedFieldParameterImpl)parameter);
        }
      }
    }
    return fields;
  }

  /**
   * The stub records each constructor field's range, dynamic flag, type, init place and name, so
   * fake fields can be rebuilt without parsing. Without a stub they are computed from control
   * flow. If the stub says there are no constructor fields, the map stays empty.
   */
  private MultiMap<CharSequence, Field> collectDynamicFields() {
    final MultiMap<CharSequence, Field> fields = MultiMap.create();

    PhpClassStub stub = getGreenStub();
    if (stub == null || stub.hasConstructorFields()) {
      if (stub != null) {
        for (PhpClassStub.PhpConstructorFieldStubData data : stub.getConstructionFieldsStubData()) {
          String name = data.getName();
          fields.putValue(name, new MyRenamableFakePsiElement(data.getRange(), this, data.isDynamic(), data.getType(), data.getInitPlace(), name));
        }
      }
      else {
        // The map passed here is still empty, so no names are excluded at this point; overlap with
        // declared fields is removed later in getOwnFieldMap.
        for (MyRenamableFakePsiElement field : getDynamicFields(fields)) {
          fields.putValue(field.getName(), field);
        }
      }
    }

    return fields;
  }

  /**
   * Runs the dynamic-field provider directly, not through the cache: it scans all own methods,
   * constructor first, and ignores names present in the given map's keys. One fake field is
   * created for each last-writing reference, so a name assigned in both branches of an if yields
   * two entries.
   */
  public @NotNull Collection<MyRenamableFakePsiElement> getDynamicFields(MultiMap<CharSequence, Field> fields) {
    Collection<MyRenamableFakePsiElement> fakeFields = new ArrayList<>();

    DynamicFieldsAssignmentsInMethodsProvider provider = new DynamicFieldsAssignmentsInMethodsProvider(this, fields.keySet());
    MultiMap<String, FieldReference> map = provider.compute().getValue();
    for (@NonNls String name : map.keySet()) {
      for (FieldReference expression : map.get(name)) {
        // The AST-backed variant keeps the reference itself, so its type is computed on demand
        // instead of being stored.
        fakeFields.add(new MyASTRenamableFakePsiElement(this, expression));
      }
    }

    return fakeFields;
  }

  /**
   * Methods are keyed by lower-cased name. The first method seen stays unless the stored one
   * belongs to Object or to no class, or is an abstract trait method and the new one is concrete.
   * For example, an abstract foo() from a trait gives way to a concrete foo() found later in the
   * walk.
   */
  @Override
  public Collection<Method> getMethods() {
    Map<String, Method> allMethods = new HashMap<>();

    PhpClassHierarchyUtils.processMethods(this, this, (method, subClass, baseClass) -> {
      @NonNls String methodName = method.getName();
      if (!StringUtil.isEmpty(methodName)) {
        methodName = StringUtil.toLowerCase(methodName);
        Method current = allMethods.get(methodName);
        PhpClass currentContainingClass = current == null ? null : current.getContainingClass();
        if (currentContainingClass == null ||
            PhpLangUtil.isObject(currentContainingClass) ||
            (current.isAbstract() && currentContainingClass.isTrait() && !method.isAbstract())) {
          allMethods.put(methodName, method);
        }
      }

      return true;
    }, false, true);

    return allMethods.values();
  }

  @Override
  public Method[] getOwnMethods() {
    return getOwnMethodsMap().values().toArray(Method.EMPTY);
  }

  private @NotNull MultiMap<CharSequence, Method> getOwnMethodsMap() {
    //noinspection unchecked
    return CachedValuesManager.getCachedValue(this, () -> {
      // The language-level tracker is a dependency because getOwnMethodsInternal filters methods
      // by language level; changing the project's PHP version must rebuild this map.
      return new CachedValueProvider.Result<>(getOwnMethodsInternal(), this,
                                            PhpProjectConfigurationFacade.LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER);
    });
  }

  private @NotNull MultiMap<CharSequence, Method> getOwnMethodsInternal() {
    // The map's keys are case-insensitive, matching PHP method names, so
    // findOwnMethodsByName("FOO") finds foo().
    MultiMap<CharSequence, Method> result = new MultiMap<>(CollectionFactory.createCharSequenceMap(false));
    Method[] normalMethods = getStubOrPsiChildren(PhpStubElementTypes.CLASS_METHOD, Method.ARRAY_FACTORY);
    PhpClassStub stub = getGreenStub();
    for (Method method : normalMethods) {
      // Only MethodImpl instances are checked against the language level of the bundled stubs;
      // other Method implementations are always kept.
      if (!(method instanceof MethodImpl) || PhpIndexImpl.suitsPhpStormStubsLanguageLevel(getProject(), (MethodImpl)method)) {
        result.putValue(method.getName(), method);
      }
    }
    // Doc @method entries go in after real methods under the same key, so a name can hold both;
    // constructor lookup filters the doc entries out again.
    if (stub == null || stub.hasMethodTags()) {
      PhpDocComment comment = getDocComment();
      if (comment != null) {
        PhpDocMethod[] tags = comment.getMethods();
        if (tags.length > 0) {
          for (Method method : tags) {
            result.putValue(method.getName(), method);
          }
        }
      }
    }
    return result;
  }

  /**
   * Reads the doc comment directly and never the stub, so it works on the tree even when a stub
   * exists.
   */
  public boolean hasMethodTags() {
    PhpDocComment comment = getDocComment();
    if (comment == null) return false;
    return comment.getMethods().length > 0;
  }

  public boolean hasPropertyTags() {
    return docProperties().findAny().isPresent();
  }

  /**
   * True for any dynamic field in the merged own map, whatever its init place, because that map
   * holds dynamic fields from every method and not only the constructor.
   */
  @Override
  public boolean hasConstructorFields() {
    for (Field ownField : getOwnFieldMap().values()) {
      if (ownField instanceof MyRenamableFakePsiElement) return true;
    }

    return false;
  }

  /**
   * Returns the text after the last backslash, e.g. "\\App\\Base" gives "Base"; a name without a
   * backslash is returned whole.
   */
  @Override
  @Nullable
  public String getSuperName() {
    String superFQN = getSuperFQN();
    if (superFQN != null) {
      int i = superFQN.lastIndexOf('\\');
      return i >= 0 ? superFQN.substring(i + 1) : superFQN;
    }
    return null;
  }

  /**
   * Interfaces return null because their extends list names parent interfaces, which
   * getInterfaceNames reports instead.
   */
  @Override
  public String getSuperFQN() {
    if (isInterface()) return null;

    PhpClassStub stub = getGreenStub();
    if (stub != null) {
      return stub.getSuperclass();
    }

    ClassReference superRef = getSuperRef();
    return superRef != null ? superRef.getFQN() : null;
  }

  /**
   * A class extends at most one class, so the first reference in the extends list is the
   * superclass.
   */
  public @Nullable ClassReference getSuperRef() {
    ExtendsList list = getExtendsList();
    return ContainerUtil.getFirstItem(list.getReferenceElements());
  }

  /**
   * With one candidate it is returned directly. When several classes share the superclass FQN, the
   * one nearest to this file by path is chosen; with none, getFirstItem yields null.
   */
  @Override
  public @Nullable PhpClass getSuperClass() {
    Collection<PhpClass> classes = getSuperClasses();
    return classes.size() == 1 ? classes.iterator().next() : ContainerUtil.getFirstItem(selectBestClasses(classes, this));
  }

  @Override
  public Collection<PhpClass> getSuperClasses() {
    return PhpClassHierarchyUtils.getSuperClasses(this);
  }

  /**
   * Breadth-first over superclass levels: each round checks the current set, then moves to their
   * superclasses. Object and already visited classes are dropped, so cycles in broken code still
   * end.
   */
  public boolean hasStaticMembers() {
    Set<PhpClass> visited = new THashSet<>();
    Collection<PhpClass> phpClass = Collections.singleton(this);
    do {
      if (ContainerUtil.exists(phpClass, item -> item.hasOwnStaticMembers())) {
        return true;
      }
      visited.addAll(phpClass);
      phpClass = phpClass
        .stream()
        .flatMap(c -> c.getSuperClasses().stream())
        .filter(c -> !PhpLangUtil.isObject(c) && !visited.contains(c))
        .collect(Collectors.toSet());
    } while (!phpClass.isEmpty());
    return false;
  }

  /**
   * Each class is scored by proximity: a class in the origin's own file gets Integer.MAX_VALUE,
   * any other gets the length of the common prefix of the two file paths. Every class tied at the
   * top score is returned. For example, from /p/src/a/X.php, /p/src/a/Y.php scores 9 and
   * /p/vendor/Z.php scores 3, so only Y is chosen. If the origin has no file path, the result is
   * empty.
   */
  public static @NotNull Collection<PhpClass> selectBestClasses(Collection<? extends PhpClass> classes, PhpPsiElement origin) {
    String my = getPath(origin);
    if (my == null) {
      return ContainerUtil.emptyList();
    }

    // Classes with the same score are merged with ContainerUtil.union, so ties survive as a group.
    Map<Integer, Collection<PhpClass>> map = StreamEx
      .of(classes)
      .toMap(aClass -> getProximity(aClass, origin, my), aClass -> Collections.singleton(aClass), ContainerUtil::union);
    Optional<Integer> max = map
      .keySet().stream()
      .max(Comparator.comparingInt(Integer::intValue));
    return max.isPresent() ? map.get(max.get()) : ContainerUtil.emptyList();
  }

  private static int getProximity(PhpClass aClass, PhpPsiElement origin, @NotNull String my) {
    if (aClass.getContainingFile() == origin.getContainingFile()) {
      return Integer.MAX_VALUE;
    }

    String path = getPath(aClass);
    assert path != null;
    return StringUtil.commonPrefixLength(my, path);
  }

  /**
   * Returns null for elements outside a file or in a file with no VirtualFile, such as an
   * in-memory copy.
   */
  @Nullable
  static String getPath(PsiElement e) {
    PsiFile file = e.getContainingFile();
    if (file == null) {
      return null;
    }
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) {
      return null;
    }
    return virtualFile.getPath();
  }

  /**
   * The stub stores the namespace, so the tree walk in the superclass is only needed for stub-less
   * elements.
   */
  @Override
  @NotNull
  @NlsSafe
  public String getNamespaceName() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.getNamespaceName();

    return super.getNamespaceName();
  }

  /**
   * For interfaces the extends list holds the parents, for other kinds the implements list;
   * references whose FQN is null are dropped. Implicit enum interfaces are not included here.
   */
  @Override
  public String @NotNull [] getInterfaceNames() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.getInterfaces();

    List<ClassReference> referenceElements = !isInterface() ? getImplementsList().getReferenceElements() : getExtendsList().getReferenceElements();

    if (referenceElements.isEmpty()) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }

    return StreamEx
      .of(referenceElements)
      .map(ClassReference::getFQN)
      .nonNull()
      .toArray(String.class);
  }

  /**
   * Adds the implicit enum interfaces to the directly implemented ones; for non-enums that part is
   * empty.
   */
  @Override
  public PhpClass[] getImplementedInterfaces() {
    List<PhpClass> interfaceList = getDirectImplementedInterfaces();
    interfaceList.addAll(getImplicitEnumInterfaces());
    return interfaceList.toArray(PhpClass.EMPTY_ARRAY);
  }

  /**
   * Chooses only between \BackedEnum and \UnitEnum, based on whether a backing type is declared,
   * and returns every interface the index holds under that FQN.
   */
  @Override
  public @NotNull Collection<PhpClass> getImplicitEnumInterfaces() {
    if (!isEnum()) {
      return Collections.emptyList();
    }

    PhpType backedEnumType = getBackedEnumType();
    return PhpIndex.getInstance(getProject()).getInterfacesByFQN(!backedEnumType.isEmpty() ? BACKED_ENUM_FQN : UNIT_ENUM_FQN);
  }

  /**
   * Without a stub the answer is cached and is true when at least one trait-use target resolves to
   * an FQN.
   */
  @Override
  public boolean hasTraitUses() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.hasTraitUses();

    return CachedValuesManager.getCachedValue(this, () -> new CachedValueProvider.Result<>(useListTargetReferencesFQNs().isNotEmpty(), this));
  }

  /**
   * Trait-use targets whose FQN is null are skipped, so unresolved references count as no use.
   */
  @NotNull
  private JBIterable<String> useListTargetReferencesFQNs() {
    return useListTargetReferences()
      .map(item -> item.getFQN())
      .filter(Objects::nonNull);
  }

  /**
   * The set removes duplicates when the same trait is named twice; the stub path returns the
   * stored array as is.
   */
  @Override
  public String @NotNull [] getTraitNames() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.getTraits();

    Set<String> names = CachedValuesManager.getCachedValue(this, () -> {
      Set<String> res = new HashSet<>();
      useListTargetReferencesFQNs().forEach(res::add);
      return new CachedValueProvider.Result<>(res, this);
    });
    return ArrayUtilRt.toStringArray(names);
  }

  /**
   * Walks the class's use lists (trait use statements), their declarations and each declaration's
   * target reference, skipping declarations without a target.
   */
  public JBIterable<PhpReference> useListTargetReferences() {
    return traitUseLists().flatMap(item -> JBIterable.of(item.getDeclarations()))
      .map(item -> item.getTargetReference())
      .filter(Objects::nonNull);
  }

  /**
   * An FQN can match several trait declarations in the index, and all of them are added.
   */
  @Override
  public PhpClass[] getTraits() {
    final List<PhpClass> traits = new ArrayList<>();
    PhpIndex phpIndex = PhpIndex.getInstance(getProject());
    for (String fqn : getTraitNames()) {
      traits.addAll(phpIndex.getTraitsByFQN(fqn));
    }

    return traits.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public String @NotNull [] getMixinNames() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.getMixins();

    //noinspection unchecked
    return CachedValuesManager.getCachedValue(this, () -> {
      Set<String> names = new HashSet<>();

      PhpDocComment comment = getDocComment();
      if (comment != null) {
        for (PhpDocTag tag : comment.getTagElementsByName("@mixin")) {
          PhpType type = tag.getType();
          names.addAll(type.getTypes());
        }
      }
      return new CachedValueProvider.Result<>(ArrayUtilRt.toStringArray(names), this);
    });
  }

  /**
   * getAnyByFQN accepts any kind of class-like declaration, so a mixin may be a class, interface
   * or trait.
   */
  @Override
  public PhpClass[] getMixins() {
    final List<PhpClass> mixins = new ArrayList<>();
    PhpIndex phpIndex = PhpIndex.getInstance(getProject());
    for (String fqn : getMixinNames()) {
      mixins.addAll(phpIndex.getAnyByFQN(fqn));
    }

    return mixins.toArray(PhpClass.EMPTY_ARRAY);
  }

  /**
   * A fresh visited set is created per call, so each lookup walks the hierarchy once with cycle
   * protection.
   */
  @Override
  public @Nullable Method getConstructor() {
    return getConstructors(this, new THashSet<>()).getAny();
  }

  @Override
  public @Nullable Method getOwnConstructor() {
    return getOwnConstructors(this).getAny();
  }

  /**
   * Returns the first own method with this name that satisfies the predicate, or null.
   */
  private @Nullable Method findOwnMethodByName(@Nullable CharSequence name, @NotNull Predicate<? super Method> predicate) {
    //noinspection unchecked
    return ContainerUtil.find(findOwnMethodsByName(name).getMethods(), predicate::test);
  }

  /**
   * A null name yields the empty result without touching the cache.
   */
  @Override
  public PhpOverloadedMethods findOwnMethodsByName(@Nullable CharSequence name) {
    return name != null ? PhpOverloadedMethods.from(getOwnMethodsMap().get(name)) : PhpOverloadedMethods.EMPTY;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    return setName(this, name);
  }

  /**
   * A constant reference is built from the new name and its name node is swapped in, so only the
   * identifier token changes. Setting the same name again, or renaming an element without a name
   * node, leaves the tree untouched.
   */
  public static @NotNull <T extends PhpNamedElementImpl<?>> T setName(T element, @NonNls @NotNull String name) {
    ASTNode nameNode = element.getNameNode();
    if (nameNode != null && !name.equals(element.getName())) {
      ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(
        element.getProject(),
        name
      );

      ASTNode newNameNode = constantReference.getNameNode();
      assert newNameNode != null;

      nameNode.getTreeParent().replaceChild(nameNode, newNameNode);
    }

    return element;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpClass(this);
  }

  /**
   * PhpIcons.CLASS is shown until the deferred evaluator has computed the real icon.
   */
  @Override
  public @NotNull Icon getIcon() {
    return IconManager.getInstance().createDeferredIcon(PhpIcons.CLASS, this, CLASS_ATTRIBUTE_ICON_EVALUATOR);
  }

  /**
   * Without a stub, the first child after any attributes is the leading keyword, so "abstract
   * class A" reports abstract; interfaces are always abstract.
   */
  @Override
  public boolean isAbstract() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.isAbstract();

    return isInterface() || PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwABSTRACT;
  }

  /**
   * Enums are treated as final as well as classes marked final.
   */
  @Override
  public boolean isFinal() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.isFinal();

    IElementType firstChildType = PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType();
    return firstChildType == PhpTokenTypes.kwFINAL || firstChildType == PhpTokenTypes.kwENUM;
  }

  /**
   * True only for stub-less elements directly under a new expression, with no name node and no
   * parse error inside; stub-backed classes are never anonymous.
   */
  @Override
  public boolean isAnonymous() {
    return getStub() == null && getParent() instanceof NewExpression && getNameNode() == null &&
           findChildByClass(PsiErrorElement.class) == null;
  }

  @Override
  public boolean isInterface() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.isInterface();

    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwINTERFACE;
  }

  @Override
  public boolean isTrait() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.isTrait();

    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwTRAIT;
  }

  @Override
  public boolean isEnum() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.isEnum();

    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwENUM;
  }

  /**
   * Empty when no backing type is declared, for example for unit enums and ordinary classes.
   */
  @Override
  public @NotNull PhpType getBackedEnumType() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.getBackedEnumType();

    PhpBackedEnumTypeImpl typeDeclaration = getTypeDeclaration();
    PhpType type = typeDeclaration != null ? typeDeclaration.getType() : PhpType.EMPTY;
    return type;
  }

  @Override
  public @Nullable PhpBackedEnumTypeImpl getTypeDeclaration() {
    return PsiTreeUtil.getChildOfType(this, PhpBackedEnumTypeImpl.class);
  }

  /**
   * When the stub says there are no trait uses, the tree is never loaded for this.
   */
  @Override
  public JBIterable<PhpTraitUseRule> traitUseRules() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null && !stub.hasTraitUses()) return JBIterable.empty();

    return traitUseLists().
      flatMap(item -> PsiTreeUtil.getStubChildrenOfTypeAsList(item, PhpTraitUseRule.class));
  }

  @NotNull
  private JBIterable<PhpUseList> traitUseLists() {
    return JBIterable.from(PsiTreeUtil.getStubChildrenOfTypeAsList(this, PhpUseList.class));
  }

  /**
   * Superclasses come first, then interfaces (including implicit enum ones), then traits; mixins
   * are not part of the result.
   */
  @Override
  public PhpClass[] getSupers() {
    final List<PhpClass> superClasses = new ArrayList<>(getSuperClasses());
    Collections.addAll(superClasses, getImplementedInterfaces());
    Collections.addAll(superClasses, getTraits());

    return superClasses.toArray(PhpClass.EMPTY_ARRAY);
  }

  /**
   * The tree path checks own methods first, then the merged own fields. These include dynamic
   * fields, which report static when assigned through a receiver other than $this or parent, for
   * example self::$x = 1.
   */
  @Override
  public boolean hasOwnStaticMembers() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.hasOwnStaticMembers();

    for (Method method : getOwnMethods()) {
      if (method.isStatic()) {
        return true;
      }
    }

    for (Field field : getOwnFieldMap().values()) {
      if (field.getModifier().isStatic()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Abstract is checked before final, so interfaces get PUBLIC_ABSTRACT_DYNAMIC and enums get
   * PUBLIC_FINAL_DYNAMIC.
   */
  @NotNull
  @Override
  public PhpModifier getModifier() {
    if (isAbstract()) {
      return PhpModifier.PUBLIC_ABSTRACT_DYNAMIC;
    }
    if (isFinal()) {
      return PhpModifier.PUBLIC_FINAL_DYNAMIC;
    }
    return PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC;
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getClassPresentation(this);
  }

  /**
   * The processor receives the doc comment of each class visited by processSuperClasses, which may
   * be null for classes without one.
   */
  @Override
  public void processDocs(Processor<PhpDocComment> processor) {
    PhpClassHierarchyUtils.processSuperClasses(this, true, false, param -> processor.process(param.getDocComment()));
  }

  @Override
  public @NotNull ExtendsList getExtendsList() {
    ExtendsList list = findChildByClass(ExtendsList.class);
    return list;
  }

  @Override
  public @NotNull ImplementsList getImplementsList() {
    ImplementsList list = findChildByClass(ImplementsList.class);
    return list;
  }

  /**
   * An anonymous class gets a type made of a synthetic name built from its text offset, its
   * superclass, its interfaces, and callable when it defines __invoke. For example, one at offset
   * 120 extending \Base becomes {__anonymous@120, \Base}. A named class gets just its FQN.
   */
  @Override
  public @NotNull PhpType getType() {
    if (isAnonymous()) {
      PhpType type = new PhpType().add("__anonymous@" + getTextOffset());
      type.add(getSuperFQN());
      for (String s : getInterfaceNames()) {
        type.add(s);
      }
      if (findOwnMethodByName("__invoke") != null) {
        type.add(PhpType.CALLABLE);
      }
      PhpType type2 = type.createImmutableType();
      return type2;
    }
    String fqn = getFQN();
    PhpType type = new PhpType().add(fqn).createImmutableType();
    return type;
  }

  @Override
  public String toString() {
    return "PhpClass: " + getName();
  }

  /**
   * Receivers are compared by text: only $this and parent count as instance access, so a write
   * through self:: produces a static fake field.
   */
  private static boolean isDynamicReference(@NotNull FieldReference ref) {
    PhpExpression classReference = ref.getClassReference();
    return classReference != null && ("$this".equals(classReference.getText()) || "parent".equals(classReference.getText()));
  }

  /**
   * The PHPUnit setUp names are checked before the constructor. A reference outside any method, or
   * in any other method, is DYNAMIC. The constructor test compares by identity with the owning
   * class's own constructor.
   */
  private static PhpDynamicFieldInitPlace getInitPlace(@NotNull FieldReference ref) {
    Method method = PhpPsiUtil.getParentByCondition(ref, Method.INSTANCEOF);
    if (method == null) return PhpDynamicFieldInitPlace.DYNAMIC;

    if (PhpLangUtil.equalsMethodNames(method.getName(), PHPUNIT_SETUP_METHOD)) {
      return PhpDynamicFieldInitPlace.PHPUNIT_SETUP;
    }
    if (PhpLangUtil.equalsMethodNames(method.getName(), PHPUNIT_SETUP_BEFORE_CLASS_METHOD)) {
      return PhpDynamicFieldInitPlace.PHPUNIT_SETUP_BEFORE_CLASS;
    }
    PhpClass containingClass = method.getContainingClass();
    return containingClass != null && containingClass.getOwnConstructor() == method
           ? PhpDynamicFieldInitPlace.CONSTRUCTOR
           : PhpDynamicFieldInitPlace.DYNAMIC;
  }

  /**
   * Matching is case-sensitive, unlike method lookup.
   */
  public static @NotNull Set<PhpNamedElement> tryResolveEnumCases(@NotNull PhpClass klass, String referenceName) {
    Collection<PhpEnumCase> enumCase = findEnumCasesByName(klass, referenceName);
    return enumCase.isEmpty() ? Collections.emptySet() : new HashSet<>(enumCase);
  }

  private static @NotNull Collection<PhpEnumCase> findEnumCasesByName(@NotNull PhpClass klass, String referenceName) {
    return ContainerUtil.filter(klass.getEnumCases(), item -> item.getName().equals(referenceName));
  }

  @Override
  public @Nullable Method findOwnMethodByName(@Nullable CharSequence name) {
    return findOwnMethodByName(name, Predicates.alwaysTrue());
  }

  /**
   * Each call starts with an empty visited set.
   */
  @Override
  public @Nullable Method findMethodByName(@Nullable final CharSequence name) {
    return findMethodByName(name, new HashSet<>());
  }

  @Override
  public @Nullable Method findMethodByName(@Nullable final CharSequence name, Collection<PhpClass> visited) {
    return findMethodsByName(this, name, visited).getAny();
  }

  @Override
  public @NotNull Collection<Method> findMethodsByName(@Nullable CharSequence name) {
    return findMethodsByName(this, name, new HashSet<>()).getMethods();
  }

  /**
   * Walks up the superclass chain. On each level it checks own constructors first, then each used
   * trait, recursively. An interface anywhere in the chain, or a class already visited, ends the
   * search with an empty result. For example, if C extends B, C uses trait T, and both T and B
   * define __construct, the method returns T's constructor.
   */
  @ApiStatus.Internal
  public static @NotNull PhpOverloadedMethods getConstructors(PhpClass aClass, Set<PhpClass> visited) {
    for (; aClass != null && !PhpLangUtil.isObject(aClass); aClass = aClass.getSuperClass()) {
      if (aClass.isInterface()) {
        return PhpOverloadedMethods.EMPTY;
      }
      if (!visited.add(aClass)) {
        return PhpOverloadedMethods.EMPTY;
      }
      PhpOverloadedMethods own = getOwnConstructors(aClass);
      if (!own.isEmpty()) {
        return own;
      }

      for (PhpClass trait: aClass.getTraits()) {
        PhpOverloadedMethods constructors = getConstructors(trait, visited);
        if (!constructors.isEmpty()) {
          return constructors;
        }
      }
    }
    return PhpOverloadedMethods.EMPTY;
  }

  public static @NotNull PhpOverloadedMethods getOwnConstructors(PhpClass aClass) {
    if (aClass.isInterface()) {
      return PhpOverloadedMethods.EMPTY;
    }
    PhpOverloadedMethods c = aClass.findOwnMethodsByName("__construct").filter(NOT_DOC_METHOD);
    if (c.isEmpty() && "\\".equals(aClass.getNamespaceName())) {
      // Old-style constructor named after the class, considered only for classes in the root namespace.
      return aClass.findOwnMethodsByName(aClass.getName()).filter(NOT_DOC_METHOD);
    }
    return c;
  }

  private static final Predicate<Method> NOT_DOC_METHOD = t -> !(t instanceof PhpDocMethod);

  /**
   * Each class is marked in visited before it is searched, so a class reached first through one
   * branch (say a trait) is not searched again through another, and cyclic hierarchies end.
   */
  @ApiStatus.Internal
  public static @NotNull PhpOverloadedMethods findMethodsByName(@Nullable PhpClass aClass,
                                                               @Nullable CharSequence name,
                                                               Collection<PhpClass> visited) {
    if (aClass == null || name == null || !visited.add(aClass)) {
      return PhpOverloadedMethods.EMPTY;
    }

    // Own methods gets priority over any other previously declared:
    PhpOverloadedMethods ownMethods = aClass.findOwnMethodsByName(name);
    if (!ownMethods.isEmpty()) {
      return ownMethods;
    }

    // Traits come before the superclass because methods from a used trait override inherited ones
    // in PHP.
    PhpOverloadedMethods methodsFromTrait = findMethodInTraits(aClass, name, visited);
    if (!methodsFromTrait.isEmpty()) {
      return methodsFromTrait;
    }

    PhpOverloadedMethods methodFromSuperClass = findMethodInSuperClass(aClass, name, visited);
    if (!methodFromSuperClass.isEmpty()) {
      return methodFromSuperClass;
    }

    PhpOverloadedMethods methodFromInterface = findMethodInInterfaces(aClass, name, visited);
    if (!methodFromInterface.isEmpty()) {
      return methodFromInterface;
    }

    // Mixins are the last resort, searched only when neither the class nor its traits,
    // superclasses or interfaces define the name.
    return PhpOverloadedMethods.fromMethods(findMethodInClasses(Arrays.stream(aClass.getMixins()), name, visited).values());
  }

  /**
   * Methods are grouped by the class that declares them, and these classes are sorted with
   * COMPARATOR. If the first two entries are ordered, only the first class's methods are returned;
   * otherwise every group is kept. For example, when B extends A and both declare foo(), only B's
   * foo() is returned; for two unrelated interfaces both are kept.
   */
  private static @NotNull Map<PhpClass, PhpOverloadedMethods> findMethodInClasses(Stream<PhpClass> classes,
                                                                                  @NotNull CharSequence methodName,
                                                                                  Collection<PhpClass> visited) {
    Map<PhpClass, PhpOverloadedMethods> methodsInClasses = methodsInClasses(classes, methodName, visited);

    List<PhpClass> sortedClasses = methodsInClasses
      .entrySet().stream()
      .sorted(Map.Entry.comparingByKey(COMPARATOR))
      .map(Map.Entry::getKey)
      .collect(Collectors.toList());

    if (sortedClasses.size() > 1 && COMPARATOR.compare(sortedClasses.get(0), sortedClasses.get(1)) != 0) {
      return Map.of(sortedClasses.get(0), methodsInClasses.get(sortedClasses.get(0)));
    }

    return methodsInClasses;
  }

  /**
   * Results are keyed by each method's own containing class, not by the class searched, so a
   * method found through a class's parent is stored under that parent. Two groups for the same
   * class are merged into one.
   */
  private static @NotNull Map<PhpClass, PhpOverloadedMethods> methodsInClasses(@NotNull Stream<PhpClass> classes,
                                                                               @NotNull CharSequence methodName,
                                                                               Collection<PhpClass> visited) {
    Set<Method> methods = StreamEx.of(classes)
      .flatMap(c -> findMethodsByName(c, methodName, visited).getMethods().stream())
      .collect(Collectors.toSet());
    return StreamEx.of(methods)
      .mapToEntry(PhpClassMember::getContainingClass, m -> PhpOverloadedMethods.from(Collections.singleton(m)))
      .toMap((o1, o2) -> PhpOverloadedMethods.fromMethods(Set.of(o1, o2)));
  }

  /**
   * Unlike getImplicitEnumInterfaces, this picks the int or string variant when the backing type
   * allows it.
   */
  @Override
  public @NotNull Collection<PhpClass> getTypeAwareImplicitEnumInterfaces() {
    if (!isEnum()) {
      return ContainerUtil.emptyList();
    }

    return PhpIndex.getInstance(getProject()).getInterfacesByFQN(getEnumInterfaceFQN());
  }

  private @NotNull String getEnumInterfaceFQN() {
    PhpType backedEnumType = getBackedEnumType();
    // String is tested before int, so a backing type that intersects both maps to the string
    // variant. An int-backed enum gets \IntBackedEnum, and an enum with no backing type gets
    // \UnitEnum.
    if (PhpType.intersects(backedEnumType, PhpType.STRING)) {
      return STRING_BACKED_ENUM_FQN;
    }
    else if (PhpType.intersects(backedEnumType, PhpType.INT)) {
      return INT_BACKED_ENUM_FQN;
    }
    else if (!backedEnumType.isEmpty()) {
      return BACKED_ENUM_FQN;
    }
    else {
      return UNIT_ENUM_FQN;
    }
  }

  /**
   * Map key for getFields: lower-cased name plus the constant and doc-property flags, with equals
   * and hashCode over all three.
   */
  private static class PhpFieldDescriptor {
    private @NotNull String myName;
    private boolean myIsConstant;
    private boolean myIsDocProperty;

    private PhpFieldDescriptor(@NotNull String name, boolean isConstant, boolean isDocProperty) {
      myName = name;
      myIsConstant = isConstant;
      myIsDocProperty = isDocProperty;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PhpFieldDescriptor that = (PhpFieldDescriptor)o;

      if (myIsConstant != that.myIsConstant) return false;
      if (myIsDocProperty != that.myIsDocProperty) return false;
      if (!myName.equals(that.myName)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myName.hashCode();
      result = 31 * result + (myIsConstant ? 1 : 0);
      result = 31 * result + (myIsDocProperty ? 1 : 0);
      return result;
    }
  }

  /**
   * Trait use rules, such as aliases and insteadof entries, come first: the first valid method
   * they expose with a matching name is returned alone. Only if none matches are the used traits
   * themselves searched.
   */
  private static @NotNull PhpOverloadedMethods findMethodInTraits(PhpClass aClass, CharSequence methodName, Collection<PhpClass> visited) {
    for (PhpTraitUseRule rule : aClass.traitUseRules()) {
      for (Method method : rule.getMethods()) {
        if (PhpLangUtil.equalsMethodNames(method.getName(), methodName) && method.isValid()) {
          return PhpOverloadedMethods.from(Collections.singleton(method));
        }
      }
    }
    return PhpOverloadedMethods.fromMethods(findMethodInClasses(Arrays.stream(aClass.getTraits()), methodName, visited).values());
  }

  /**
   * getSuperClasses can return several classes when the superclass FQN is declared more than once.
   * When methods come from more than one of them, the class nearest by file path is preferred; if
   * none can be chosen, the result is empty.
   */
  private static @NotNull PhpOverloadedMethods findMethodInSuperClass(@NotNull PhpClass aClass,
                                                              @NotNull CharSequence name,
                                                              Collection<PhpClass> visited) {
    Collection<PhpClass> superClasses = PhpClassHierarchyUtils.getSuperClasses(aClass);
    Map<PhpClass, PhpOverloadedMethods> methodsFromSuperClass = findMethodInClasses(superClasses.stream(), name, visited);
    if (methodsFromSuperClass.size() == 1) {
      return ContainerUtil.getFirstItem(methodsFromSuperClass.values());
    }
    if (methodsFromSuperClass.size() > 1) {
      PhpOverloadedMethods methodsFromBestClass = chooseMethodFromBestClass(aClass, methodsFromSuperClass);
      if (!methodsFromBestClass.isEmpty()) {
        return methodsFromBestClass;
      }
    }

    return PhpOverloadedMethods.EMPTY;
  }

  /**
   * All classes tied for best proximity contribute their methods to one combined result.
   */
  private static @NotNull PhpOverloadedMethods chooseMethodFromBestClass(@NotNull PhpClass aClass,
                                                                        Map<PhpClass, PhpOverloadedMethods> methodsFromSuperClass) {
    Collection<PhpClass> bestClasses = selectBestClasses(methodsFromSuperClass.keySet(), aClass);
    return PhpOverloadedMethods.fromMethods(ContainerUtil.map(bestClasses, methodsFromSuperClass::get));
  }

  /**
   * Case-insensitive class-name comparison against the four implicit enum interface FQNs.
   */
  public static boolean isImplicitEnumFQN(@Nullable String classFQN) {
    return PhpLangUtil.equalsClassNames(classFQN, INT_BACKED_ENUM_FQN) ||
           PhpLangUtil.equalsClassNames(classFQN, STRING_BACKED_ENUM_FQN) ||
           PhpLangUtil.equalsClassNames(classFQN, UNIT_ENUM_FQN) ||
           PhpLangUtil.equalsClassNames(classFQN, BACKED_ENUM_FQN);
  }

  /**
   * Enums also search the type-aware implicit interface, so \IntBackedEnum methods are found for
   * an int-backed enum.
   */
  private static @NotNull PhpOverloadedMethods findMethodInInterfaces(@NotNull PhpClass aClass,
                                                              @NotNull CharSequence name,
                                                              Collection<PhpClass> visited) {
    StreamEx<PhpClass> interfaces = StreamEx.of(aClass.getDirectImplementedInterfaces());
    if (aClass.isEnum()) {
      Collection<PhpClass> fqn = aClass.getTypeAwareImplicitEnumInterfaces();
      interfaces = interfaces.append(fqn);
    }
    return PhpOverloadedMethods.fromMethods(findMethodInClasses(interfaces, name, visited).values());
  }

  /**
   * Uses the stricter mode, so dynamic fields assigned outside the constructor are not returned.
   */
  @Override
  public @Nullable Field findOwnFieldByName(@Nullable CharSequence name, boolean findConstant) {
    return ContainerUtil.getFirstItem(findOwnFieldsByName(name, findConstant, true));
  }

  /**
   * Dynamic fields are consulted only when no declared field matches. A declared $x therefore
   * hides any dynamically assigned $x, even one set in the constructor.
   */
  public Collection<Field> findOwnFieldsByName(@Nullable CharSequence name, boolean findConstant, boolean dynamicFieldsOnlyFromConstructor) {
    Collection<Field> fields = findOwnFieldsByName(name, findConstant, dynamicFieldsOnlyFromConstructor, getOwnDeclaredFieldMap());
    if (!fields.isEmpty()) return fields;

    return findOwnFieldsByName(name, findConstant, dynamicFieldsOnlyFromConstructor, getOwnDynamicFieldMap());
  }

  /**
   * MultiMap.get yields an empty collection for a missing name. Fields are kept only if their
   * constant flag matches findConstant, and in strict mode dynamic fields from outside the
   * constructor are dropped.
   */
  public static Collection<Field> findOwnFieldsByName(@Nullable CharSequence name, boolean findConstant, boolean dynamicFieldsOnlyFromConstructor,
                                                      MultiMap<CharSequence, Field> map) {
    return map.get(name).stream().filter(f -> f.isConstant() == findConstant).filter(f -> !dynamicFieldsOnlyFromConstructor || !isDynamicFieldNotFromConstructor(f)).collect(Collectors.toList());
  }

  /**
   * True only for fake fields whose init place is not CONSTRUCTOR; declared fields always return
   * false.
   */
  private static boolean isDynamicFieldNotFromConstructor(Field field) {
    return field instanceof MyRenamableFakePsiElement &&
           ((MyRenamableFakePsiElement)field).getInitPlace() != PhpDynamicFieldInitPlace.CONSTRUCTOR;
  }

  @Override
  public @Nullable Field findFieldByName(@Nullable CharSequence name, boolean findConstant) {
    return  ContainerUtil.getFirstItem(findFieldsByName(this, name, findConstant));
  }

  public static Collection<Field> findFieldsByName(PhpClass base, @Nullable CharSequence name, boolean findConstant) {
    return findFieldsByName(base, name, findConstant, false);
  }

  /**
   * Breadth-first over the class, its supers and its mixins, with each class processed once. A
   * class that contributes a real declared field stops the search from expanding past it; dynamic
   * fields let it continue. At the end, declared fields are preferred over dynamic ones. If
   * nothing matched, the fields from the first class rejected only for language level are
   * returned.
   */
  public static Collection<Field> findFieldsByName(PhpClass base, @Nullable CharSequence name, boolean findConstant,
                                                   boolean dfaReachable) {
    if (name == null) {
      return Collections.emptyList();
    }

    Collection<Field> res = new ArrayList<>();
    Collection<Field> firstNotAvailableElements = new ArrayList<>();
    Set<PhpClass> processed = new HashSet<>();
    Deque<PhpClass> processorPool = new ArrayDeque<>();
    processorPool.add(base);
    Collection<PhpClass> classesToSkipSetUpMethod = new HashSet<>();
    Collection<PhpClass> classesToSkipSetUpBeforeClassMethod = new HashSet<>();
    while (!processorPool.isEmpty()) {
      PhpClass aClass = processorPool.pollFirst();
      if (!processed.add(aClass)) {
        continue;
      }

      // Drops PHPUnit dynamic fields of classes marked as unreachable. For example, if Base::setUp
      // assigns $this->db and Child::setUp never calls parent:: or passes $this, then searching
      // from Child does not return Base's $db.
      Collection<Field> ownFields = ContainerUtil.filter(fetchOwnFields(name, findConstant, aClass),
                                                         f -> isPhpUnitDynamicFieldToSkip(classesToSkipSetUpMethod,
                                                                                          classesToSkipSetUpBeforeClassMethod,
                                                                                          aClass, f));
      boolean appendNext = true;
      if (!ownFields.isEmpty()) {
        // A private field in a superclass (not a trait) is not added once a dynamic field was
        // already found lower in the hierarchy, because a private parent field is not visible to
        // the subclass that assigned it.
        boolean privateSuperFieldInPresenceOfDynamic = aClass != base &&
                                                       ContainerUtil.exists(res, f -> f instanceof MyRenamableFakePsiElement) &&
                                                       ContainerUtil.exists(ownFields, ownField -> ownField.getModifier().isPrivate()) &&
                                                       !aClass.isTrait();
        // With dfaReachable, the language-level filter is bypassed and fields are accepted
        // regardless of since or removed tags.
        if (!privateSuperFieldInPresenceOfDynamic && (dfaReachable || !notAvailableByLanguageLevel(ownFields))) {
          res.addAll(ownFields);
          if (ContainerUtil.exists(ownFields, f -> !(f instanceof MyRenamableFakePsiElement))) {
            appendNext = false;
          }
        }
        else if (notAvailableByLanguageLevel(ownFields) && firstNotAvailableElements.isEmpty()) {
          firstNotAvailableElements.addAll(ownFields);
        }
      }

      // A class without its own setUp counts as reaching the parent's, so it is not marked; the
      // marks are set only after this class's own fields were filtered.
      if (!canCallSuperMethod(aClass.findOwnMethodByName(PHPUNIT_SETUP_METHOD))) {
        classesToSkipSetUpMethod.add(aClass);
      }
      if (!canCallSuperMethod(aClass.findOwnMethodByName(PHPUNIT_SETUP_BEFORE_CLASS_METHOD))) {
        classesToSkipSetUpBeforeClassMethod.add(aClass);
      }

      // A skip mark on this class is copied to every next class, so one setUp that does not reach
      // its parent hides setUp fields of all ancestors above it.
      if (appendNext) {
        Deque<PhpClass> tmp = new ArrayDeque<>();
        PhpClassHierarchyUtils.SUPER_APPENDER_AMBIGUITY_WITH_MIXINS.appendNextElements(aClass, tmp);
        for (PhpClass nextClass : tmp) {
          if (classesToSkipSetUpMethod.contains(aClass)) {
            classesToSkipSetUpMethod.add(nextClass);
          }
          if (classesToSkipSetUpBeforeClassMethod.contains(aClass)) {
            classesToSkipSetUpBeforeClassMethod.add(nextClass);
          }
          processorPool.add(nextClass);
        }
      }
    }

    List<Field> withoutDynamic = ContainerUtil.filter(res, f -> !(f instanceof MyRenamableFakePsiElement));
    if (!withoutDynamic.isEmpty()) {
      return withoutDynamic;
    }
    if (res.isEmpty()) {
      return firstNotAvailableElements;
    }
    return res;
  }

  // Whether the method may reach the parent implementation, e.g. through a parent:: call or by passing $this along.
  private static boolean canCallSuperMethod(@Nullable Method method) {
    // With no method, the parent's setUp stays reachable. Otherwise control flow is scanned for a
    // method call whose class reference passes PhpLangUtil.isClassNameSpecial, or a non-method
    // call that receives $this as an argument. A method call with $this as an argument but an
    // ordinary receiver does not count. Returning false from the processor stops the scan at the
    // first hit.
    if (method == null) {
      return true;
    }

    Ref<Boolean> res = new Ref<>(false);
    PhpControlFlowUtil.processFlow(method.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        FunctionReference functionReference = instruction.getFunctionReference();
        if (functionReference instanceof MethodReference) {
          PhpExpression classReference = ((MethodReference)functionReference).getClassReference();
          if (classReference != null && PhpLangUtil.isClassNameSpecial(classReference.getName())) {
            res.set(true);
            return false;
          }
        }
        else if (ContainerUtil.exists(functionReference.getParameters(), param -> PhpLangUtil.isThisReference(param))) {
          res.set(true);
          return false;
        }
        return super.processPhpCallInstruction(instruction);
      }
    });
    return res.get();
  }

  /**
   * Used as a keep-predicate despite its name: true keeps the field. It returns false only for a
   * fake field from setUp or setUpBeforeClass whose class is marked for that method.
   */
  private static boolean isPhpUnitDynamicFieldToSkip(Collection<PhpClass> classesToSkipSetUpMethod,
                                                     Collection<PhpClass> classesToSkipSetUpBeforeClassMethod,
                                                     PhpClass containingClass,
                                                     Field field) {
    if (field instanceof MyRenamableFakePsiElement) {
      PhpDynamicFieldInitPlace initPlace = ((MyRenamableFakePsiElement)field).getInitPlace();
      if (initPlace == PhpDynamicFieldInitPlace.PHPUNIT_SETUP && classesToSkipSetUpMethod.contains(containingClass) ||
          initPlace == PhpDynamicFieldInitPlace.PHPUNIT_SETUP_BEFORE_CLASS &&
          classesToSkipSetUpBeforeClassMethod.contains(containingClass)) {
        return false;
      }
    }
    return true;
  }

  /**
   * For PhpClassImpl all matches are returned, including dynamic fields from any method; other
   * PhpClass implementations yield at most one field.
   */
  private static Collection<Field> fetchOwnFields(@NotNull CharSequence name, boolean findConstant, PhpClass aClass) {
    return aClass instanceof PhpClassImpl
           ? ((PhpClassImpl)aClass).findOwnFieldsByName(name, findConstant, false)
           : findOwnFields(name, findConstant, aClass);
  }

  private static boolean notAvailableByLanguageLevel(Collection<Field> fields) {
    return ContainerUtil.exists(fields, NOT_AVAILABLE_BY_LANGUAGE_LEVEL);
  }

  private static @NotNull List<Field> findOwnFields(@NotNull CharSequence name, boolean findConstant, PhpClass aClass) {
    Field field = aClass.findOwnFieldByName(name, findConstant);
    return field != null ? Collections.singletonList(field) : Collections.emptyList();
  }

  /**
   * Stub element types for single properties and constants, unlike FIELDS_TS, which names the list
   * elements that contain them.
   */
  public static final TokenSet FIELDS = TokenSet.create(PhpStubElementTypes.CLASS_FIELD, PhpStubElementTypes.CLASS_CONST);

  /**
   * A Field with no tree node of its own, located by a text range. The superclass's parent is the
   * containing class, but getParent is overridden to return the field reference at that range;
   * getContainingClass therefore reads super.getParent().
   */
  public static class MyRenamableFakePsiElement extends RenameableFakePsiElement implements Field {
    private final TextRange myRange;
    private final PhpType myType;
    protected final boolean myDynamic;
    protected final PhpDynamicFieldInitPlace myInitPlace;
    protected final String myName;

    protected MyRenamableFakePsiElement(TextRange range,
                                        PhpClass containingClass,
                                        boolean dynamic,
                                        @NotNull PhpType type,
                                        PhpDynamicFieldInitPlace initPlace,
                                        String name) {
      super(containingClass);
      myRange = range;
      myType = type;
      myDynamic = dynamic;
      myInitPlace = initPlace;
      myName = name;
    }

    @Override
    public boolean isValid() {
      // Valid only while both the containing class and the element itself are valid.
      return super.getParent().isValid() && super.isValid();
    }

    /**
     * Takes the leaf at the range start and climbs until an element spans exactly the stored
     * range. For a range covering $this->foo, this climbs from the $this leaf to the whole
     * reference. A stale range, or a match that is not a FieldReference, gives null.
     */
    private @Nullable FieldReference findFieldReference() {
      PsiElement elementAt = getContainingFile().findElementAt(myRange.getStartOffset());
      while (elementAt != null && !myRange.equals(elementAt.getTextRange())) {
        elementAt = elementAt.getParent();
      }
      return ObjectUtils.tryCast(elementAt, FieldReference.class);
    }

    @Override
    public String getTypeName() {
      return PhpBundle.message("constructor.field");
    }

    @Override
    public Icon getIcon() {
      return PhpIcons.FIELD;
    }

    @Override
    public @NotNull String getFQN() {
      // Class FQN joined with the name by "->", e.g. "\\App\\User->name".
      return getContainingClass().getFQN() + "->" + getName();
    }

    @Override
    public @NotNull String getNamespaceName() {
      return getContainingClass().getNamespaceName();
    }

    @Override
    public boolean isDeprecated() {
      return false;
    }

    @Override
    public boolean isInternal() {
      return false;
    }

    /**
     * Returns the anchoring reference, which can be null if the range no longer matches one.
     */
    @Override
    public PsiElement getParent() {
      return findFieldReference();
    }

    /**
     * Renaming goes through the reference's name node, so renaming the field rewrites the
     * assignment in place.
     */
    @Override
    public ASTNode getNameNode() {
      FieldReference reference = findFieldReference();
      return reference != null ? reference.getNameNode() : null;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable TextRange getTextRange() {
      return myRange;
    }

    @Override
    public @NotNull CharSequence getNameCS() {
      return getName();
    }

    @Override
    public PhpDocComment getDocComment() {
      return null;
    }

    @Override
    public void processDocs(Processor<PhpDocComment> processor) {
      PhpClassHierarchyUtils
        .processSuperMembers(this, (method, subClass, baseClass) -> !processor.process(method.getDocComment()));
    }

    /**
     * Instance-access writes give a public dynamic modifier; any other receiver gives public
     * static.
     */
    @Override
    public @NotNull PhpModifier getModifier() {
      return myDynamic ? PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC : PhpModifier.PUBLIC_IMPLEMENTED_STATIC;
    }

    @Override
    public boolean isReadonly() {
      return false;
    }

    @Override
    public @NotNull PhpClass getContainingClass() {
      return (PhpClass)super.getParent();
    }

    @Override
    public boolean isConstant() {
      return false;
    }

    @Override
    public PsiElement getDefaultValue() {
      return null;
    }

    @Override
    public String getDefaultValuePresentation() {
      return null;
    }

    @Override
    public @Nullable PhpClassFieldsList getParentList() {
      return null;
    }

    /**
     * Always a write, because these elements come only from assignments.
     */
    @Override
    public boolean isWriteAccess() {
      return true;
    }

    @Override
    public PhpPsiElement getFirstPsiChild() {
      return null;
    }

    @Override
    public PhpPsiElement getNextPsiSibling() {
      return null;
    }

    @Override
    public PhpPsiElement getPrevPsiSibling() {
      return null;
    }

    @Override
    public @NotNull PhpType getType() {
      return myType;
    }

    @Override
    public PsiElement getNameIdentifier() {
      ASTNode node = getNameNode();
      return node != null ? node.getPsi() : null;
    }

    @Override
    public String toString() {
      return "FakeConstructorField " + getName();
    }

    @Override
    public @Nullable PhpFieldType getTypeDeclaration() {
      return null;
    }

    @Override
    public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
      return ContainerUtil.emptyList();
    }

    /**
     * Navigation lands on the assignment's field reference rather than the class.
     */
    @Override
    public @NotNull PsiElement getNavigationElement() {
      var reference = findFieldReference();
      return reference;
    }

    public boolean isDynamic() {
      return myDynamic;
    }

    public PhpDynamicFieldInitPlace getInitPlace() {
      return myInitPlace;
    }
  }

  /**
   * Built from a live reference: the stored type is PhpType.EMPTY, and getType infers the real
   * type from the reference each time it is called.
   */
  public static class MyASTRenamableFakePsiElement extends MyRenamableFakePsiElement {
    private @NotNull final FieldReference myOriginalRef;

    public MyASTRenamableFakePsiElement(PhpClass containingClass, @NotNull FieldReference ref) {
      super(ref.getTextRange(), containingClass, PhpClassImpl.isDynamicReference(ref), PhpType.EMPTY, PhpClassImpl.getInitPlace(ref), ref.getName());

      myOriginalRef = ref;
    }

    @Override
    public @NotNull PhpType getType() {
      return getType(myOriginalRef);
    }

    /**
     * Runs the type analyser on the reference and strips parametrised parts from the result.
     */
    private static @NotNull PhpType getType(@NotNull FieldReference ref) {
      PhpTypeAnalyserVisitor visitor = new PhpTypeAnalyserVisitor();
      visitor.addTypeFromExpression(ref);
      return visitor.getType().removeParametrisedParts();
    }
  }

  /**
   * Restricts the scan to the class's own constructor; the result is empty when there is none.
   */
  private static class ConstructorFieldsAssignmentsInMethodsCachedValueProvider extends FieldsAssignmentsInMethodsCachedValueProvider {

    private ConstructorFieldsAssignmentsInMethodsCachedValueProvider(@NotNull PhpClass phpClass) {
      super(phpClass);
    }

    @Override
    protected Collection<Method> getMethods() {
      Method constructor = myClass.getOwnConstructor();
      return constructor != null ? Collections.singleton(constructor) : Collections.emptyList();
    }
  }

  /**
   * Scans only setUp and setUpBeforeClass, when the class defines them itself.
   */
  private static class PhpUnitFieldsAssignmentsInMethodsCachedValueProvider extends FieldsAssignmentsInMethodsCachedValueProvider {

    PhpUnitFieldsAssignmentsInMethodsCachedValueProvider(PhpClass aClass) {
      super(aClass);
    }

    @Override
    protected Collection<Method> getMethods() {
      Collection<Method> res = new SmartList<>();
      ContainerUtil.addIfNotNull(res, myClass.findOwnMethodByName(PHPUNIT_SETUP_METHOD));
      ContainerUtil.addIfNotNull(res, myClass.findOwnMethodByName(PHPUNIT_SETUP_BEFORE_CLASS_METHOD));
      return res;
    }
  }

  /**
   * Subtracts the given names from the assigned ones, so only fields not already known are
   * reported.
   */
  private static class DynamicFieldsAssignmentsInMethodsProvider extends FieldsAssignmentsInMethodsCachedValueProvider {
    private final Set<CharSequence> myRealFields;

    private DynamicFieldsAssignmentsInMethodsProvider(PhpClass myClass, Set<CharSequence> realFields) {
      super(myClass);
      myRealFields = realFields;
    }

    @Override
    protected @NotNull Collection<CharSequence> collectAssignedFieldsNames(PhpControlFlow flow) {
      return ContainerUtil.subtract(super.collectAssignedFieldsNames(flow), myRealFields);
    }
  }

  /**
   * For each method in getMethods order, collects the names written through $this (or self), then
   * records the last writes of each name that reach the method's exit. The first method that
   * writes a name claims it, and later methods are ignored for that name. The result is tied to
   * the class element.
   */
  private static class FieldsAssignmentsInMethodsCachedValueProvider
    implements CachedValueProvider<MultiMap<String, FieldReference>> {
    protected final PhpClass myClass;

    FieldsAssignmentsInMethodsCachedValueProvider(PhpClass aClass) {
      myClass = aClass;
    }

    @Override
    public @NotNull CachedValueProvider.Result<MultiMap<String, FieldReference>> compute() {
      MultiMap<String, FieldReference> accessMap = new MultiMap<>();
      MultiMap<String, PhpAccessInstruction> instructionsMap = new MultiMap<>();
      for (final Method method : getMethods()) {
        if (method != null) {
          final PhpControlFlow flow = method.getControlFlow();

          for (CharSequence name : collectAssignedFieldsNames(flow)) {
            // Names already claimed are skipped. For example, with the constructor sorted first,
            // $this->x assigned in both __construct and init() keeps only the constructor's
            // writes.
            if (!accessMap.containsKey(name.toString())) {
              putLastWrittenInstructions(accessMap, instructionsMap, flow, name);
            }
          }
        }
      }
      return new Result<>(accessMap, myClass);
    }

    protected @NotNull Collection<CharSequence> collectAssignedFieldsNames(PhpControlFlow flow) {
      final Collection<CharSequence> res = new HashSet<>();
      PhpControlFlowUtil.processFlow(flow, new PhpFieldAccessProcessor(myClass) {
        @Override
        protected boolean processFieldAccessInstruction(PhpAccessInstruction instruction, FieldReference reference) {
          String name = reference.getName();
          if (StringUtil.isNotEmpty(name)) {
            res.add(name);
          }
          return true;
        }
      });

      return res;
    }

    /**
     * Walks predecessors backwards from the exit. On each path it stops at the first matching
     * write, which is the latest one before the exit; names are compared case-insensitively with
     * equalsFieldNames. If both branches of an if assign $this->x, both references are recorded.
     */
    private void putLastWrittenInstructions(MultiMap<String, FieldReference> accessMap,
                                            MultiMap<String, PhpAccessInstruction> instructionsMap,
                                            PhpControlFlow flow, final CharSequence dynamicFieldName) {
      PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(flow.getExitPoint(), false, new PhpFieldAccessProcessor(myClass) {
        @Override
        protected boolean processFieldAccessInstruction(PhpAccessInstruction instruction, FieldReference reference) {
          String name = reference.getName();
          if (StringUtil.isNotEmpty(name) && PhpLangUtil.equalsFieldNames(dynamicFieldName, name)) {
            accessMap.putValue(name, reference);
            instructionsMap.putValue(name, instruction);
            return false;
          }
          return true;
        }
      });
    }

    /**
     * All own methods, with constructors sorted before everything else; the sort is stable, so the
     * other methods keep their order.
     */
    protected Collection<Method> getMethods() {
      return ContainerUtil.sorted(Arrays.asList(myClass.getOwnMethods()), Comparator.comparingInt(
        value -> value.getMethodType(false) == Method.MethodType.CONSTRUCTOR ? -1 : 1));
    }
  }

  /**
   * Routes three instruction kinds to field references: object-context field access, access by
   * variable, and array access. For array access, nested indexing is unwrapped, so
   * $this->a['k'][0] = v reaches $this->a.
   */
  abstract static class PhpFieldAccessProcessor extends PhpInstructionProcessor {
    private final PhpClass myClass;

    protected PhpFieldAccessProcessor(PhpClass aClass) {
      myClass = aClass;
    }

    @Override
    public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
      return processFieldAccessInstruction(instruction, instruction.getAnchor());
    }

    @Override
    public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
      return processFieldAccessInstruction(instruction, instruction.getAnchor());
    }

    @Override
    public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
      PsiElement value = instruction.getAnchor();
      while (value instanceof ArrayAccessExpression) {
        value = ((ArrayAccessExpression)value).getValue();
      }
      return processFieldAccessInstruction(instruction, value);
    }

    /**
     * Only write accesses inside an assignment are passed on, and only through $this, or through
     * self when it cannot resolve in subclasses, with a name node present. The recursive-looking
     * call resolves to the abstract overload because reference is a FieldReference. Cancellation
     * is rethrown unchanged so the platform can abort; any other exception is wrapped with the
     * assignment and class text.
     */
    private boolean processFieldAccessInstruction(PhpAccessInstruction instruction, @Nullable PsiElement anchor) {
      FieldReference reference = ObjectUtils.tryCast(anchor, FieldReference.class);
      if (reference == null) return true;
      AssignmentExpression expr = PhpPsiUtil.getParentByCondition(reference, AssignmentExpression.INSTANCEOF);

      if (expr != null && instruction.getAccess().isWrite()) {
        try {
          PhpExpression classReference = reference.getClassReference();
          if (classReference != null && ("$this".equals(classReference.getText()) || ("self".equals(classReference.getText()) && !PhpLangUtil.canBeResolvedInSubclasses(classReference))) && reference.getNameNode() != null) {
            return processFieldAccessInstruction(instruction, reference);
          }
        }
        catch (ProcessCanceledException e) {
          throw e;
        }
        catch (Exception e) {
          throw new RuntimeException("expr = " + expr.getText() + " for " + myClass.getText(), e);
        }
      }
      return true;
    }

    protected abstract boolean processFieldAccessInstruction(PhpAccessInstruction instruction, FieldReference reference);
  }

  /**
   * Returns the class the element belongs to, taking doc comments and anonymous classes into account.
   */
  public static @Nullable PhpClass getContainingClass(@NotNull PsiElement point) {
    // A doc comment belongs to the class it documents. Inside an anonymous class, its
    // constructor-argument list belongs to the enclosing class, because those arguments are
    // evaluated outside the anonymous body. Otherwise the enclosing method's class is used,
    // searching no further than the namespace, and finally the nearest enclosing class.
    if (point instanceof PhpClass) return (PhpClass)point;

    PhpDocComment docComment = PhpPsiUtil.getParentByCondition(point, PhpDocComment.INSTANCEOF);
    PsiElement owner = docComment != null ? docComment.getOwner() : null;
    if (owner instanceof PhpClass) {
      return (PhpClass)owner;
    }

    PhpClass outerClass = getOuterClass(point);
    if (outerClass != null && outerClass.isAnonymous()) {
      return PsiTreeUtil.isAncestor(PhpPsiUtil.getChildByCondition(outerClass, ParameterList.INSTANCEOF), point, false)
             ? getOuterClass(outerClass)
             : outerClass;
    }

    final Method method = PhpPsiUtil.getParentByCondition(point, true, Method.INSTANCEOF, PhpNamespace.INSTANCEOF);

    if (method != null) {
      return method.getContainingClass();
    }

    return outerClass;
  }

  /**
   * The search stops at a namespace, so code in a namespace but outside any class yields null.
   */
  private static @Nullable PhpClass getOuterClass(@NotNull PsiElement point) {
    return PhpPsiUtil.getParentByCondition(point, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
  }

  @Override
  public @NotNull String getPresentableFQN() {
    return PhpLangUtil.toPresentableFQN(getFQN());
  }

  /**
   * Enum cases come from the stub when present, otherwise from the tree; non-enums yield an empty
   * list.
   */
  @Override
  public Collection<PhpEnumCase> getEnumCases() {
    return Arrays.asList(getStubOrPsiChildren(PhpStubElementTypes.ENUM_CASE, PhpEnumCaseImpl.EMPTY_ENUM_ARRAY));
  }

  /**
   * Maps each field name to its last-writing references in the own constructor, cached on the
   * class.
   */
  public static @NotNull MultiMap<String, FieldReference> getConstructorAssignmentsPerField(@NotNull PhpClass phpClass) {
    return getAssignmentsPerField(phpClass, new ConstructorFieldsAssignmentsInMethodsCachedValueProvider(phpClass));
  }

  private static MultiMap<String, FieldReference> getAssignmentsPerField(@NotNull PhpClass phpClass,
                                                                         FieldsAssignmentsInMethodsCachedValueProvider provider) {
    return CachedValuesManager.getCachedValue(phpClass, provider);
  }

  /**
   * Same as the constructor variant but for setUp and setUpBeforeClass, with each reference
   * replaced by its enclosing assignment expression.
   */
  public static @NotNull MultiMap<String, AssignmentExpression> getPhpUnitSetUpAssignmentsPerField(@NotNull PhpClass phpClass) {
    MultiMap<String, FieldReference> fields =
      getAssignmentsPerField(phpClass, new PhpUnitFieldsAssignmentsInMethodsCachedValueProvider(phpClass));

    MultiMap<String, AssignmentExpression> res = new MultiMap<>();

    for (final Map.Entry<String, Collection<FieldReference>> e : fields.entrySet()) {
      res.put(e.getKey(), ContainerUtil.map(e.getValue(), item -> PhpPsiUtil.getParentByCondition(item, AssignmentExpression.INSTANCEOF)));
    }
    return res;
  }
}
