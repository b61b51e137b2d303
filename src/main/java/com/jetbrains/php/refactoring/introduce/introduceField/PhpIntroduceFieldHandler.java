package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce field: the expression becomes a field of its class, initialized in the declaration,
 * the current method, the constructor or setUp, and its occurrences read the field.
 */
public class PhpIntroduceFieldHandler extends PhpIntroduceBaseHandler<PhpIntroduceFieldSettings, PhpIntroduceFieldPresenter> {

  @Override
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.introduce.field.name");
  }

  @Override
  protected String getFeatureId() {
    return "refactoring.introduceField";
  }

  @Override
  protected @Nullable PsiElement findScope(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, PhpClass.class);
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
    // Interfaces cannot declare properties. The expression must also sit inside a function, so
    // that a method body or a statement is there to take the initialization.
    return scope instanceof PhpClass && !((PhpClass)scope).isInterface() && PsiTreeUtil.getParentOfType(expression, Function.class) != null;
  }

  @Override
  protected @NotNull PhpIntroduceFieldPresenter getPresenter(PhpIntroduceContext introduceContext) {
    return new PhpIntroduceFieldPresenter(new PhpIntroduceFieldDialog(introduceContext, suggestNames(introduceContext)), this, introduceContext);
  }

  @Override
  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    return true;
  }

  @Override
  protected @Nullable PhpBaseInplaceIntroducer<? extends PhpNamedElement, PhpIntroduceFieldSettings> getInplaceIntroducer(
    @NotNull PhpIntroduceContext context, @NotNull PhpIntroduceFieldSettings settings) {
    return new PhpFieldInplaceIntroducer(this, context, settings);
  }

  @Override
  protected @Nullable PhpIntroduceFieldSettings getInplaceIntroduceSettings(@NotNull PhpIntroduceContext introduceContext,
                                                                          OccurrencesChooser.BaseReplaceChoice choice) {
    // The first suggestion is used as is. The class's own field names are passed to the provider
    // as occupied.
    String name = suggestNames(introduceContext)[0];
    // In a static method or static closure there is no $this, so the field is made static.
    boolean isStatic = isStaticContext(introduceContext.getContext());
    // chosen now: once the refactoring has run, the expression it looks at is no longer in the file
    PhpIntroduceFieldSettings.InitPlace initPlace = new InitPlaceChooser(introduceContext).get();
    return new PhpIntroduceFieldSettings() {
      @Override public PhpModifier.Access getAccess() { return PhpRefactoringSettings.getInstance().EXTRACT_FIELD_DEFAULT_VISIBILITY; }
      @Override public InitPlace getInitPlace() { return initPlace; }
      @Override public boolean isStatic() { return isStatic; }
      @Override public boolean isEmbedVariable() { return false; }
      @Override public String getName() { return name; }
      @Override public OccurrencesChooser.BaseReplaceChoice getReplaceChoice() { return choice; }
    };
  }

  /**
   * The declaration when the value may stand there, else the current method.
   */
  private static final class InitPlaceChooser {
    private final PhpIntroduceContext myContext;

    InitPlaceChooser(PhpIntroduceContext context) {
      myContext = context;
    }

    PhpIntroduceFieldSettings.InitPlace get() {
      return PhpFieldInplaceIntroducer.allowInitInFieldDeclaration(myContext) ? PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION
                                                                              : PhpIntroduceFieldSettings.InitPlace.CURRENT_METHOD;
    }
  }

  /**
   * Only the class's own fields count as occupied, not inherited ones. Outside a class the list
   * stays empty.
   */
  static String @NotNull [] suggestNames(@NotNull PhpIntroduceContext context) {
    PhpClass clazz = PsiTreeUtil.getParentOfType(context.getPhysicalElement(), PhpClass.class);
    List<String> occupied = new java.util.ArrayList<>();
    if (clazz != null) for (Field field : clazz.getOwnFields()) occupied.add(field.getName());
    return new PhpIntroduceFieldNameSuggestionProvider(context, occupied).getSuggestedNames();
  }

  @Override
  public @Nullable PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceFieldSettings settings) {
    super.doRefactoring(introduceContext, settings);
    PhpClass clazz = PsiTreeUtil.getParentOfType(introduceContext.getPhysicalElement(), PhpClass.class);
    if (clazz == null) return null;
    Project project = introduceContext.getProject();
    String name = settings.getName();
    // This is the same rule getFieldDeclaration applies. The declaration and the references must
    // agree on static, or "self::$x" would read an instance field.
    boolean isStatic = settings.isStatic() || isStaticContext(introduceContext.getContext());
    boolean inDeclaration = settings.getInitPlace() == PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION;

    // The declaration carries the value only when it is initialized there; otherwise the value
    // goes into a method.
    PsiElement inserted = PhpCodeEditUtil.insertClassMember(clazz, getFieldDeclaration(introduceContext, settings, inDeclaration, name));
    // the introduced element is the field itself, not the declaration list that holds it
    PsiElement declaration = inserted instanceof Field ? inserted : PsiTreeUtil.findChildOfType(inserted, Field.class);
    // a field with its value in the declaration is initialized there (the inplace introducer keeps a marker on it)
    PsiElement initStatement = declaration;
    if (!inDeclaration) {
      initStatement = putInitStatementInMethodBlock(settings.getInitPlace(),
                                                    getFieldInitialization(project, name, isStatic, introduceContext.getElementDeclarationText()),
                                                    introduceContext, settings);
    }
    PsiElement replacement = createFieldReference(project, name, isStatic);
    Collection<PsiElement> occurrences = introduceContext.getOccurrences(settings.getReplaceChoice());
    for (PsiElement occurrence : occurrences) {
      // Each occurrence gets its own copy. An occurrence that is no longer valid, for example one
      // inside an element already replaced, is skipped.
      if (occurrence.isValid()) occurrence.replace(replacement.copy());
    }
    PsiElement original = introduceContext.getPhysicalElement();
    // The original takes the prototype itself, since it is the last to be replaced. If it was also
    // among the occurrences it is already invalid, and null is returned for it.
    PsiElement expressionForOriginal = original.isValid() ? original.replace(replacement) : null;
    return new PhpIntroduceResult(introduceContext, declaration, initStatement, expressionForOriginal);
  }

  private static PsiElement createFieldReference(@NotNull Project project, @NotNull String name, boolean isStatic) {
    return isStatic ? PhpPsiElementFactory.createFieldReferenceUsingSelf(project, name)
                    : PhpPsiElementFactory.createFieldReferenceUsingThis(project, name);
  }

  /**
   * The field declaration, with the introduced value as default when asked.
   */
  @NotNull
  public static PsiElement getFieldDeclaration(@NotNull PhpIntroduceContext context, @NotNull PhpIntroduceFieldSettings settings,
                                               boolean withDefaultValue, @NotNull String name) {
    boolean isStatic = settings.isStatic() || isStaticContext(context.getContext());
    PhpModifier modifier = PhpModifier.instance(settings.getAccess(), PhpModifier.Abstractness.IMPLEMENTED,
                                                isStatic ? PhpModifier.State.STATIC : PhpModifier.State.DYNAMIC);
    return PhpPsiElementFactory.createClassField(context.getProject(), modifier, name,
                                                 withDefaultValue ? context.getElementDeclarationText() : null, null);
  }

  /**
   * "$this->name = value;" (or "self::$name = value;" for a static field).
   */
  @NotNull
  public static Statement getFieldInitialization(@NotNull Project project, @NotNull String name, boolean isStatic, @NotNull String value) {
    // For example, name "count" with isStatic gives "self::$count = 1;" for value "1", and
    // "$this->count = 1;" without it.
    String target = isStatic ? "self::$" + name : "$this->" + name;
    return PhpPsiElementFactory.createStatement(project, target + " = " + value + ";");
  }

  /**
   * The class's own constructor, made empty at the start of the class when it has none.
   */
  @NotNull
  public static Method getOrCreateConstructor(@NotNull PhpClass clazz) {
    Method constructor = clazz.getOwnConstructor();
    if (constructor != null) return constructor;
    PsiElement inserted = PhpCodeEditUtil.insertClassMember(clazz, PhpPsiElementFactory.createClassEmptyConstructor(clazz.getProject()));
    // insertClassMember may return an element wrapping the method, so the method is searched for
    // below it.
    return inserted instanceof Method ? (Method)inserted : PsiTreeUtil.findChildOfType(inserted, Method.class);
  }

  /**
   * Whether code there runs without $this: a static method, or a static closure in a method.
   */
  public static boolean isStaticContext(@Nullable PsiElement context) {
    // The nearest method decides, and the walk stops at the class. A non-static closure does not
    // end the walk, so one inside a static method is still a static context.
    for (PsiElement e = context; e != null && !(e instanceof PhpClass); e = e.getParent()) {
      if (e instanceof Method) return ((Method)e).isStatic();
      // A static closure is recognised by its text, as in "static function () {}" or "static fn()
      // => 1".
      if (e instanceof Function && ((Function)e).isClosure() && e.getText().trim().startsWith("static")) return true;
    }
    return false;
  }

  /**
   * Puts the initialization into the chosen method: before the statement with the expression
   * (current method), or at the end of the constructor or of setUp (made when missing).
   */
  @Nullable
  public static PsiElement putInitStatementInMethodBlock(@Nullable PhpIntroduceFieldSettings.InitPlace initPlace, @NotNull Statement initStatement,
                                                         @NotNull PhpIntroduceContext context, @NotNull PhpIntroduceFieldSettings settings) {
    // A field initialized in its declaration needs no statement, and null is returned.
    if (initPlace == null || initPlace == PhpIntroduceFieldSettings.InitPlace.FIELD_DECLARATION) return null;
    // the scope (the class) is kept by a pointer: once the template ends, the expression is replaced by the field
    PhpClass clazz = ObjectUtils.tryCast(context.getScope(), PhpClass.class);
    // The initialization goes in front of the statement holding the expression. It also goes there
    // when the scope is not a class, and null comes back when no enclosing statement exists.
    if (initPlace == PhpIntroduceFieldSettings.InitPlace.CURRENT_METHOD || clazz == null) {
      Statement anchor = PsiTreeUtil.getParentOfType(context.getPhysicalElement(), Statement.class);
      return anchor == null ? null : PhpCodeEditUtil.putStatementBefore(anchor, initStatement);
    }
    Method method;
    if (initPlace == PhpIntroduceFieldSettings.InitPlace.CONSTRUCTOR) {
      method = getOrCreateConstructor(clazz);
    }
    else {
      // Only the class's own setUp is looked up. The one created has the "protected function
      // setUp(): void" signature.
      method = clazz.findOwnMethodByName("setUp");
      if (method == null) {
        PsiElement inserted = PhpCodeEditUtil.insertClassMember(clazz, PhpPsiElementFactory.createMethod(clazz.getProject(),
                                                                                                          "protected function setUp(): void {}"));
        method = inserted instanceof Method ? (Method)inserted : PsiTreeUtil.findChildOfType(inserted, Method.class);
      }
    }
    GroupStatement body = method == null ? null : PsiTreeUtil.getChildOfType(method, GroupStatement.class);
    if (body == null) return null;
    // The statement is appended inside the braces, before "}". If the last child is not the brace,
    // the statement is added at the end of the group.
    PsiElement closingBrace = body.getLastChild();
    return closingBrace != null && "}".equals(closingBrace.getText()) ? body.addBefore(initStatement, closingBrace) : body.add(initStatement);
  }
}
