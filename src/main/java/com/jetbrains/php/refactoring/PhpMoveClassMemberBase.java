/*
 * Copies PHP class members (fields, constants and methods) into a target class or interface and
 * can then delete the originals. getInstance picks the interface variant, which adds only method
 * declarations, or the class variant, which copies whole methods. move(members) first collects
 * class references from the originals, then adds each member through moveMethod or moveField,
 * marks a concrete target abstract when an abstract method arrives, and finally imports the
 * collected references into the target's use scope. cutAndMove runs that copy before
 * removeMembers, so copies are built from originals that are still attached. Before a method's
 * text is copied, self, parent and $this in its doc comment and body are rewritten in place to
 * concrete class names.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpMoveClassMemberBase {
  protected static final Logger LOG = Logger.getInstance(PhpMoveClassMemberBase.class);
  /**
   * Element types of the container nodes that wrap one or more Field elements, for both property
   * lists and constant lists.
   */
  private static final TokenSet FIELD_LIST_TOKEN_SET = TokenSet.create(PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS);
  /**
   * Lets getParentByCondition climb from a Field to its enclosing field or constant list.
   */
  private static final Condition<PsiElement> FIELD_LIST_CONDITION = element -> isFieldListNode(element);

  /**
   * Class or interface that receives every copied member.
   */
  protected PhpClass myTargetClass;
  /**
   * When true, private fields are copied as protected, and method access keywords are rewritten
   * (private ones by the class variant, any non-public one by the interface variant).
   */
  protected boolean myShouldWeakAccess;

  /**
   * Private, so only the nested variants can extend this class and getInstance is the way to
   * create one.
   */
  private PhpMoveClassMemberBase(PhpClass targetClass, boolean shouldWeakAccess) {
    myTargetClass = targetClass;
    myShouldWeakAccess = shouldWeakAccess;
  }

  @NotNull
  public static PhpMoveClassMemberBase getInstance(@NotNull PhpClass targetClass, boolean shouldWeakAccess) {
    // Interface targets get declaration-only copies of methods.
    if (targetClass.isInterface()) {
      return new PhpMoveClassMemberToInterface(targetClass, shouldWeakAccess);
    }
    return new PhpMoveClassMember(targetClass, shouldWeakAccess);
  }

  /**
   * Fields and constants are always deleted; methods only when shouldRemoveMethods is set; members
   * of any other kind are skipped.
   */
  public static void removeMembers(@NotNull final List<? extends PhpClassMember> members, final boolean shouldRemoveMethods) {
    for (PhpClassMember member : members) {
      if (member instanceof Field) {
        removeFieldWithPhpDoc((Field)member);
      }
      else if (shouldRemoveMethods && (member instanceof Method)) {
        removeFunctionWithPhpDoc((Method)member);
      }
    }
  }

  /**
   * For a list holding one field, such as `private $a;`, the whole list and its doc comment go;
   * for `private $a, $b;` only `$a` and its adjoining comma are removed.
   */
  public static void removeFieldWithPhpDoc(Field field) {
    PsiElement fieldList = getFieldListElement(field);
    // A Field is expected to sit inside a CLASS_FIELDS or CLASS_CONSTANTS node.
    LOG.assertTrue(fieldList != null);
    if (isSingleFieldList(fieldList)) {
      PsiElement parent = fieldList.getParent();
      PhpDocComment comment = field.getDocComment();
      // Deletes from the doc comment through the list, which requires the comment to be an earlier
      // sibling under the same parent.
      parent.deleteChildRange(comment == null ? fieldList : comment, fieldList);
    }
    else {
      PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
    }
  }

  public static void removeFunctionWithPhpDoc(Function function) {
    final PsiElement methodParent = function.getParent();
    if (function instanceof PhpDocMethod) { // php doc method is not a real method
      // The enclosing doc element is deleted from its own parent rather than the method node
      // alone.
      methodParent.getParent().deleteChildRange(methodParent, methodParent);
      return;
    }
    final PhpDocComment comment = function.getDocComment();
    // Removes the doc comment, everything between it and the method, and the method itself.
    methodParent.deleteChildRange(comment == null ? function : comment, function);
  }

  @NotNull
  public List<PsiElement> move(@NotNull final List<PhpClassMember> members, final boolean shouldRemoveMethods) {
    return cutAndMove(members, shouldRemoveMethods);
  }

  @NotNull
  public List<PsiElement> move(@NotNull final List<PhpClassMember> members, PhpModifier.Access access, boolean shouldRemoveMethods) {
    // Visibility is rewritten on the originals before copying, so the copies are built from the
    // new modifiers; originals that are not removed keep the new visibility.
    for (PhpClassMember memberIt : members) {
      changeMemberVisibility(access, memberIt);
    }
    return cutAndMove(members, shouldRemoveMethods);
  }

  private static void changeMemberVisibility(PhpModifier.Access access, PhpClassMember member) {
    PhpModifier modifier = member.getModifier();
    // Despite its name this holds the new modifier: the requested access plus the member's
    // existing abstractness and static state.
    PhpModifier oldModifier = PhpModifier.instance(access, modifier.getAbstractness(), modifier.getState());
    PhpModifierList newModifierList = PhpPsiElementFactory.createModifierList(member.getProject(), oldModifier);
    PsiElement element = member;
    // A field's modifier list belongs to its enclosing list, not to the Field node.
    if (member instanceof Field) {
      element = member.getParent();
    }

    PsiElement oldModifierList = PhpPsiUtil.getChildOfType(element, PhpElementTypes.MODIFIER_LIST);

    if (oldModifierList instanceof PhpModifierList) {
      PsiElement replace = oldModifierList.replace(newModifierList);

      // An empty original list means no keyword was written, so the inserted keyword needs a
      // whitespace after it to stay apart from the next token.
      boolean add = oldModifierList.getTextRange().isEmpty();
      if (add) {
        replace.getParent().addAfter(PhpPsiElementFactory.createWhiteSpace(replace.getProject()), replace);
      }
    }
  }

  public List<PsiElement> move(List<PhpClassMember> members) {
    // References are collected from the untouched originals so that importReferences can later add
    // the matching use statements near the target.
    final PhpClassReferenceResolver referenceResolver = new PhpClassReferenceResolver();
    referenceResolver.processElements(members);
    boolean hasAbstractMembers = false;
    List<PsiElement> movedMembers = new ArrayList<>();
    // Any member that is not a Method is cast to Field, so the list may hold only methods, fields
    // and constants.
    for (PhpClassMember member : members) {
      if (member instanceof Method) {
        movedMembers.add(moveMethod((Method)member, members));
        hasAbstractMembers = hasAbstractMembers || ((Method)member).isAbstract();
      }
      else {
        movedMembers.add(moveField((Field)member));
      }
    }
    // An `abstract` keyword token is obtained by parsing a throwaway class text and placed before
    // the target's first child, making a concrete target abstract.
    if (hasAbstractMembers && !myTargetClass.isAbstract()) {
      PsiElement abstractClass =
        PhpPsiElementFactory.createFromText(myTargetClass.getProject(), PhpTokenTypes.kwABSTRACT, "abstract class A {}");
      PsiElement child = myTargetClass.getFirstChild();
      if (child != null) {
        myTargetClass.addBefore(abstractClass, child);
      }
    }
    // Namespace or file scope where use statements for the target belong.
    PhpPsiElement scopeHolder = getScopeHolder(myTargetClass);
    referenceResolver.importReferences(scopeHolder, movedMembers);
    return movedMembers;
  }

  @NotNull
  public List<PsiElement> cutAndMove(@NotNull final List<PhpClassMember> members, final boolean shouldRemoveMethods) {
    // Copy first, remove second: removal detaches the originals that move reads its text and doc
    // comments from.
    final List<PsiElement> movedMembers = move(members);
    removeMembers(members, shouldRemoveMethods);
    return movedMembers;
  }

  @NotNull
  private static PhpPsiElement getScopeHolder(@NotNull PhpClass targetClass) {
    // The target is expected to always have such a scope.
    PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);
    assert scopeHolder != null;
    return scopeHolder;
  }

  /**
   * Implementations insert the method or a declaration into myTargetClass and return the inserted
   * Method; the list is the full set of members being moved.
   */
  @NotNull
  protected abstract Method moveMethod(@NotNull Method method, List<PhpClassMember> methods);

  @NotNull
  private PsiElement moveField(@NotNull final Field field) {
    // myShouldWeakAccess acts as moveUp here, so a private field arrives as protected.
    return addField(myTargetClass, myShouldWeakAccess, field);
  }

  protected void updateMethodAccess(@NotNull Method method, @NotNull String currentAccess, @NotNull String destinationAccess) {
    // replaceFirst treats currentAccess as a regular expression and swaps its first match anywhere
    // in the method text, e.g. `private` for `public`.
    String methodCode = method.getText().replaceFirst(currentAccess, destinationAccess);
    PsiElement newMethod = PhpPsiElementFactory.createMethod(method.getProject(), methodCode);
    method.replace(newMethod);
  }

  @NotNull
  private static <T extends Function> Method addMethodUp(@NotNull final PhpClass clazz,
                                                         @NotNull T method,
                                                         @NotNull String methodCode,
                                                         @Nullable String currentAccess,
                                                         @NotNull String destinationAccess) {
    // Real methods are parsed from methodCode (access swapped when currentAccess is given) and
    // inserted with the source doc comment.
    if (!(method instanceof PhpDocMethod)) {
      if (currentAccess != null) {
        methodCode = methodCode.replaceFirst(currentAccess, destinationAccess);
      }
      return addMethodWithPhpDoc(clazz, method, methodCode);
    }

    // a doc method is moved together with its doc tag, placed before the target class
    PhpCodeEditUtil.insertDocMethodBeforeClass(clazz, method.getParent());
    // The original doc method object is returned, not the inserted doc tag.
    return (PhpDocMethod)method;
  }

  @NotNull
  private static PsiElement addField(@NotNull PhpClass clazz, boolean moveUp, @NotNull final Field field) {
    PsiElement fieldList = getFieldListElement(field);
    assert fieldList != null;

    // The new element is built fresh from the field's name, modifiers, default value and type.
    PhpPsiElement newField = constructField(field, moveUp);
    // A doc comment above a list of several fields is not carried along with a single one of them.
    PhpDocComment comment = isSingleFieldList(fieldList) ? field.getDocComment() : null;
    final PsiElement insertedField = PhpCodeEditUtil.insertClassMemberWithPhpDoc(clazz, newField, comment);
    assert insertedField != null;
    return insertedField;
  }

  @NotNull
  public static PhpPsiElement constructField(@NotNull final Field field, boolean moveUp) {
    Project project = field.getProject();
    PhpModifier modifier = field.getModifier();

    PhpModifier.Access access = modifier.getAccess();
    // Private becomes protected only when moving up with weak access; other access levels are
    // kept.
    if ((modifier.isPrivate()) && moveUp) {
      access = PhpModifier.Access.PROTECTED;
    }
    // Used as the field default or the constant value; a missing value becomes an empty string for
    // constants.
    String defaultValueText = PhpChangeVisibilityIntentionBase.getDefaultValueText(field);
    // Constants take a modifier from getNewConstModifier, which may be null.
    if (field.isConstant()) {
      return PhpPsiElementFactory
        .createClassConstant(project, getNewConstModifier(project, modifier, access), field.getName(),
                             StringUtil.notNullize(defaultValueText));
    }
    // Properties keep their abstractness, static state, readonly flag and the declared type text.
    return PhpPsiElementFactory
      .createClassField(project, PhpModifier.instance(access, modifier.getAbstractness(), modifier.getState()),
                        field.isReadonly(), field.getName(), defaultValueText, getFieldTypeText(field));
  }

  /*modifier for the new constant, or null if the language level supports no constant modifiers*/
  @Nullable
  private static PhpModifier getNewConstModifier(Project project, PhpModifier oldModifier, PhpModifier.Access newAccess) {
    // With final constants supported the old abstractness value is kept; otherwise visibility
    // alone is allowed and abstractness is forced to IMPLEMENTED.
    if (PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(project)) {
      return PhpModifier.instance(newAccess, oldModifier.getAbstractness(), PhpModifier.State.DYNAMIC);
    }
    if (PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(project)) {
      return PhpModifier.instance(newAccess, PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC);
    }
    return null;
  }

  @Nullable
  private static String getFieldTypeText(@NotNull final Field field) {
    // The type is found among the field's earlier siblings, e.g. `private int $a;` gives "int"; no
    // declaration gives null.
    PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration)PhpPsiUtil
      .getPrevSiblingByCondition(field, PhpTypeDeclaration.class::isInstance);
    return typeDeclaration == null ? null : typeDeclaration.getText();
  }

  @Nullable
  public static PsiElement getFieldListElement(@NotNull final Field field) {
    return PhpPsiUtil.getParentByCondition(field, false, FIELD_LIST_CONDITION);
  }

  /**
   * Zero fields also counts as single.
   */
  public static boolean isSingleFieldList(@NotNull final PsiElement fieldList) {
    List<Field> childFields = PhpPsiUtil.getChildren(fieldList, Field.INSTANCEOF);
    return childFields.size() <= 1;
  }

  @NotNull
  private static Method addMethodWithPhpDoc(@NotNull PhpClass clazz, @NotNull Function method, @NotNull String methodCode) {
    // methodCode is parsed into a standalone Method and inserted along with the source's doc
    // comment.
    Method newMethod = PhpPsiElementFactory.createMethod(clazz.getProject(), methodCode);

    PsiElement insertedMethod = PhpCodeEditUtil.insertClassMemberWithPhpDoc(clazz, newMethod, method.getDocComment());
    assert insertedMethod instanceof Method;
    return (Method)insertedMethod;
  }

  /**
   * Edits the given function's doc comment in place, rewriting self, parent and $this in every doc
   * type, and returns the same function.
   */
  public static <T extends Function> T resolvePhpDoc(final T method) {
    PhpDocComment doc = method.getDocComment();
    if (doc != null) {
      doc.accept(new PhpRecursiveElementVisitor() {
        @Override
        public void visitPhpDocType(PhpDocType type) {
          resolveReferencesInDoc(type, method);
        }
      });
    }
    return method;
  }

  /**
   * Walks the method body in place, replacing self and parent class references and re-qualifying
   * static member references for the target class.
   */
  protected static <T extends Function> T refactorInternalStaticReferences(@NotNull final T method, @Nullable final PhpClass fromClass,
                                                                           final PhpClass targetClass,
                                                                           final List<PhpClassMember> members) {
    method.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFieldReference(@NotNull FieldReference fieldReference) {
        refactorInternalStaticReference(fieldReference);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
        refactorInternalStaticReference(constantReference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        refactorInternalStaticReference(reference);
        // Only this visitor descends further, so references nested in a method call's receiver and
        // arguments are also processed.
        super.visitPhpMethodReference(reference);
      }

      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        refactorInternalClassReference(classReference);
      }

      @Override
      public void visitPhpDocType(PhpDocType type) {
        resolveReferencesInDoc(type, method);
      }

      private void refactorInternalClassReference(@NotNull ClassReference reference) {
        // A class reference that qualifies a member reference is handled by
        // refactorInternalStaticReference instead.
        if (reference.getParent() instanceof MemberReference) {
          return;
        }
        final PsiElement element = reference.resolve();
        final String classReferenceName = reference.getName();
        if (element != null) {
          PhpClass resolvedClass = (PhpClass)PhpPsiUtil.getParentByCondition(element, false, PhpClass.INSTANCEOF);
          if (resolvedClass != null) {
            String newName = resolvedClass.getName();
            // Only the names self and parent, in any case, are replaced, e.g. `self` resolving
            // into class Foo becomes `Foo`; an empty class name leaves it as written.
            if (!newName.isEmpty() && classReferenceName != null &&
                (classReferenceName.equalsIgnoreCase("parent") || classReferenceName.equalsIgnoreCase("self"))) {
              reference.getElement()
                .replace(PhpPsiElementFactory.createClassReference(reference.getProject(), newName));
            }
          }
         }
      }

      private void refactorInternalStaticReference(@NotNull MemberReference reference) {
        PhpExpression classReferenceExpression = reference.getClassReference();
        PsiElement resolvedMember = reference.resolve();
        // Only static references with an explicit qualifier, such as `self::X`, are handled;
        // `$this->x` is skipped.
        if (classReferenceExpression == null || !reference.isStatic()) {
          return; //nothing to do
        }

        if (fromClass != null) {
          //resolves `self::class` and `parent::class` references
          resolvedMember = refactorClassKeywordReference(reference, resolvedMember, fromClass);
        }
        if (resolvedMember == null) {
          return; //nothing to do
        }
        // The class declaring the resolved member, or the class itself for `self::class`.
        PhpClass referencedClass = getContainingClass(resolvedMember);
        if (referencedClass == null) {
          return; //nothing to do
        }
        // Skipped when there is no source class, when the qualifier is neither self nor parent and
        // names a class outside the source, target and hierarchy check, or when a method calls
        // itself.
        if (!classReferenceShouldBeProcessed(referencedClass, classReferenceExpression.getName(), fromClass, targetClass) ||
            resolvedMember == method) { //member is recursive
          return;
        }
        // Only the qualifier's first child is swapped for the new identifier text.
        PsiElement classReferenceIdentifier = classReferenceExpression.getFirstChild();

        classReferenceIdentifier.replace(PhpPsiElementFactory.createFromText(reference.getProject(), PhpTokenTypes.IDENTIFIER,
                                                                             newClassReferenceIdentifier(resolvedMember, referencedClass, fromClass, members)));
      }
    });
    return method;
  }

  @NotNull
  private static String newClassReferenceIdentifier(PsiElement resolvedMember,
                                                    PhpClass referencedClass, PhpClass fromClass,
                                                    List<PhpClassMember> movedMembers) {
    // Example: moving foo() and bar() out of A, a call `A::bar()` inside foo becomes
    // `self::bar()`, while a call to an unmoved `A::baz()` stays `A::baz()`.
    if (movedMembers.contains(resolvedMember) && referencedClass == fromClass) {
      return "self";
    }
    String name = referencedClass.getName();
    return name;
  }

  @Nullable
  private static PhpClass getContainingClass(PsiElement resolvedElement) {
    if (resolvedElement instanceof PhpClassMember) {
      return ((PhpClassMember)resolvedElement).getContainingClass();
    }
    if (resolvedElement instanceof PhpClass) {
      return (PhpClass)resolvedElement;
    }
    return null;
  }

  private static PsiElement refactorClassKeywordReference(MemberReference reference, PsiElement resolvedMember, PhpClass fromClass) {
    // `self::class` and `parent::class` resolve to nothing, so the qualifier text picks the source
    // class or its superclass, which may be null.
    if (resolvedMember == null && PhpPsiUtil.isOfType(reference.getLastChild(), PhpTokenTypes.kwCLASS)) {
      PsiElement firstChild = reference.getFirstChild();
      String firstChildText = firstChild.getText();
      if (firstChildText.equalsIgnoreCase("self")) {
        resolvedMember = fromClass;
      }
      if (firstChildText.equalsIgnoreCase("parent")) {
        resolvedMember = fromClass.getSuperClass();
      }
    }
    return resolvedMember;
  }

  private static boolean classReferenceShouldBeProcessed(@Nullable final PhpClass referencedClass, @Nullable final String name,
                                                         @Nullable PhpClass fromClass, final PhpClass targetClass) {
    // Without a source class nothing is rewritten; with one, a null referenced class is always
    // processed.
    if (fromClass == null) {
      return false;
    }
    if (referencedClass != null) {
      return "parent".equalsIgnoreCase(name) || "self".equalsIgnoreCase(name) ||
             referencedClass == fromClass || referencedClass == targetClass ||
             PhpClassHierarchyUtils.isSuperClass(referencedClass, fromClass, true);
    }
    return true;
  }

  private static void resolveReferencesInDoc(PhpDocType type, Function method) {
    // The source is the nearest class strictly above the method.
    PhpClass fromClass = (PhpClass)PhpPsiUtil.getParentByCondition(method, true, PhpClass.INSTANCEOF);
    if (fromClass != null) {
      PhpClass superClass = fromClass.getSuperClass();
      String className = fromClass.getName();
      String superClassName = null;
      if (superClass != null) {
        superClassName = superClass.getName();
      }
      // A `$this` type is replaced as a whole; other types have their identifier token replaced.
      PsiElement element = type.getText().equalsIgnoreCase("$this") ?
                           type : PhpPsiUtil.getChildOfType(type, PhpDocTokenTypes.DOC_IDENTIFIER);
      if (element != null) {
        // Example: `@return self` in class Foo becomes `@return Foo`; the doc text is parsed just
        // to obtain a DOC_IDENTIFIER token.
        if (element.getText().equalsIgnoreCase("self")) {
          element.replace(PhpPsiElementFactory
                            .createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER,
                                            "/** " + className + "*/"));
        }
        // `parent` is left as written when the source class has no superclass.
        if (element.getText().equalsIgnoreCase("parent") && superClassName != null) {
          element.replace(PhpPsiElementFactory
                            .createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER,
                                            "/** " + superClassName + "*/"));
        }
        if (element.getText().equalsIgnoreCase("$this")) {
          element.replace(PhpPsiElementFactory
                            .createFromText(type.getProject(), PhpDocTokenTypes.DOC_IDENTIFIER,
                                            "/** " + className + "*/"));
        }
      }
    }
  }

  private static boolean isFieldListNode(PsiElement element) {
    // A node-less element maps to a null type, which the set never contains.
    return FIELD_LIST_TOKEN_SET.contains(element.getNode() == null ? null : element.getNode().getElementType());
  }

  /**
   * Copies whole methods, bodies included, into a class.
   */
  public static final class PhpMoveClassMember extends PhpMoveClassMemberBase {
    private PhpMoveClassMember(PhpClass targetClass, boolean shouldWeakAccess) {
      super(targetClass, shouldWeakAccess);
    }

    @Override
    @NotNull
    protected Method moveMethod(@NotNull Method method, List<PhpClassMember> members) {
      PhpModifier.Access access = method.getAccess();
      // Only private methods have their access rewritten, and only with weak access; protected and
      // public are copied unchanged.
      String currentAccess = myShouldWeakAccess && access.isPrivate() ? StringUtil.toLowerCase(access.toString()) : null;
      PhpClass fromClass = (PhpClass)PhpPsiUtil.getParentByCondition(method, true, PhpClass.INSTANCEOF);
      return copyAsMethodToTargetClass(method, currentAccess, fromClass, myTargetClass, members);
    }

    @NotNull
    public static Method copyAsMethodToTargetClass(@NotNull Function function, @Nullable String currentAccess,
                                                   @Nullable final PhpClass fromClass,
                                                   final PhpClass targetClass,
                                                   final List<PhpClassMember> members) {
      // Doc types and body references of the source are rewritten first, so the copied text
      // already names concrete classes.
      function = resolvePhpDoc(function);

      //'self' and 'parent' references in doc blocks are already replaced by resolvePhpDoc
      function = refactorInternalStaticReferences(function, fromClass, targetClass, members);

      // Example: with weak access, `private function f()` arrives as `protected function f()`.
      return addMethodUp(targetClass, function, function.getText(), currentAccess, "protected");
    }
  }

  /**
   * Adds only method declarations, since the target is an interface.
   */
  private static class PhpMoveClassMemberToInterface extends PhpMoveClassMemberBase {
    private static final String DESTINATION_ACCESS = "public";

    PhpMoveClassMemberToInterface(PhpClass clazz, boolean shouldWeakAccess) {
      super(clazz, shouldWeakAccess);
    }

    @Override
    @NotNull
    protected Method moveMethod(@NotNull Method method, List<PhpClassMember> methods) {
      // The interface receives just the signature followed by `;`, without a body.
      String methodCode = PhpFunctionCodeGenerator.DECLARATION.generate(method) + ";";
      PhpModifier.Access access = method.getAccess();
      // With weak access, any non-public method is made public.
      String currentAccess = myShouldWeakAccess && !access.isPublic() ? StringUtil.toLowerCase(access.toString()) : null;
      Method declaration = addMethodUp(myTargetClass, method, methodCode, currentAccess, DESTINATION_ACCESS);
      // The source method is made public too, since PHP requires an interface method's
      // implementation to be public.
      if (currentAccess != null) {
        updateMethodAccess(method, currentAccess, DESTINATION_ACCESS);
      }
      return declaration;
    }
  }
}
