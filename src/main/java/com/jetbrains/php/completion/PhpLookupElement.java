/*
 * Provides a PHP completion item that either wraps a resolved PHP element through a smart pointer
 * or starts from a bare name plus an index key and resolves the element lazily through PhpIndex.
 * getNamedElement is the hub: rendering, type lookup, equality and the element category all go
 * through it, and a successful lookup caches a pointer and refreshes the icon and lookup string.
 * Insertion delegates to an optional handler and, when the user completes with '.', can drop that
 * character, write "->" instead and reopen the completion popup. Identity is the FQN plus an index
 * ID, which is inferred from the element's PSI kind when none was given.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClassConditionKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpNamespaceIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUseReferenceNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLookupElement extends LookupElement {
  private static final Logger LOG = Logger.getInstance(PhpLookupElement.class);
  /**
   * getNamedElement never searches the index for these names and never logs a warning when they
   * fail to resolve.
   */
  private static final Set<String> KEYWORDS_TO_IGNORE = ContainerUtil.newHashSet("this", "parent", "self", "static");
  static ClassConditionKey<PhpLookupElement> KEY = ClassConditionKey.create(PhpLookupElement.class);

  @Nullable public InsertHandler handler;
  @NotNull public String lookupString = "";
  /**
   * Index the name came from. It is null for pointer-based items until getId infers it, and
   * getNamedElement sets it to the variable index when a name lookup fails and it is still null.
   */
  private ID myId;
  /**
   * Part of the identity used by equals and hashCode, and the source of the bracketed namespace in
   * the tail text.
   */
  protected String myFQN;
  @NotNull private final Project myProject;
  @NotNull public String tailText = "";
  public boolean bold = false;
  private Icon icon;
  /**
   * Null for name-based items until getNamedElement finds an element. After that, every call reads
   * the element from here.
   */
  @Nullable private SmartPsiElementPointer<PhpNamedElement> myNamedElementPointer;
  /**
   * Filled lazily by getPhpType when no type was passed in. The cheap renderer reads it directly
   * and never resolves it.
   */
  private PhpType myPhpType;

  /**
   * IDs that no index backs. They give parameters and class-level constants their own identity and
   * category in getId and getLookupElementType.
   */
  private static final ID PARAM_FAKE_KEY = ID.create("PARAM_FAKE_KEY");
  private static final ID CLASS_CONSTANT_FAKE_KEY = ID.create("CLASS_CONSTANT_FAKE_KEY");
  private boolean myShouldUseClassAlias;

  /**
   * Cleared by setNotApplicable, or when the element is not available in the current PHP version.
   * When false, doRender paints the item text red.
   */
  private boolean myIsApplicable = true;

  public PhpLookupElement(@NotNull String name, @NotNull StubIndexKey indexKey, @NotNull Icon ico, PhpType phpType,
                          @NotNull Project project, InsertHandler handler) {
    lookupString = name;
    myFQN = name;
    icon = ico;
    myId = indexKey;
    myPhpType = phpType;
    myProject = project;

    this.handler = handler;
  }

  /**
   * No icon is set here, so doRender passes a null icon until a successful lookup runs
   * updatePresentation.
   */
  public PhpLookupElement(@NotNull String name, @NotNull StubIndexKey indexKey, @NotNull Project project, InsertHandler handler) {
    lookupString = name;
    myFQN = name;
    myId = indexKey;
    myProject = project;
    this.handler = handler;
  }

  public PhpLookupElement(@NotNull PhpNamedElement namedElement) {
    myProject = namedElement.getProject();
    myNamedElementPointer = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(namedElement);

    // The pointer was just created, so getNamedElement takes its pointer branch instead of
    // querying the index.
    updatePresentation();

    // These kinds are keyed by fully qualified name, so \A\foo and \B\foo stay two distinct items.
    // Methods, fields, variables and other kinds keep their short name.
    if (namedElement instanceof PhpClass ||
        namedElement instanceof PhpNamespace ||
        namedElement instanceof Function ||
        (namedElement instanceof Field && ((Field)namedElement).isConstant()) ||
        namedElement instanceof Constant ||
        namedElement instanceof PhpEnumCase) {
      myFQN = namedElement.getFQN();
    }
    else {
      myFQN = lookupString;
    }

    myIsApplicable = PhpElementIsNotAvailableInCurrentPhpVersionInspection.isAvailableInCurrentPhpVersion(namedElement);
  }

  private void updatePresentation() {
    final PhpNamedElement myNamedElement = getNamedElement();
    // Both callers set the pointer immediately before calling this, so a null here means the
    // element was already invalid.
    assert myNamedElement != null;
    try {
      updatePresentation(myNamedElement);
    }
    catch (PsiInvalidElementAccessException e) {
      throw new RuntimeException("myNamedElement = " + myNamedElement + " '" + myNamedElement.getName(), e);
    }
  }

  /**
   * Replaces icon and lookupString with the element's own icon and name. Subclasses can override
   * this to present the element differently.
   */
  protected void updatePresentation(PhpNamedElement myNamedElement) {
    icon = myNamedElement.getIcon();
    lookupString = myNamedElement.getName();
  }

  @Override
  @NotNull
  public Object getObject() {
    final PhpNamedElement myNamedElement = getNamedElement();
    // LookupElement requires a non-null object. An empty string stands in when the pointer no
    // longer resolves or the name lookup finds nothing.
    return myNamedElement == null ? "" : myNamedElement;
  }

  @Override
  @NotNull
  public String getLookupString() {
    return lookupString;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    if (handler != null) {
      // '.' is PHP's concatenation operator. When an arrow fits here, the typed '.' is suppressed
      // and "->" is written after the handler has run.
      boolean shouldInsertArrow = context.getCompletionChar() == '.' && canInsertArrow(context);
      Template template = TemplateManager.getInstance(myProject).getActiveTemplate(context.getEditor());
      // While the "params" live template is active, the completion character is dropped but no
      // arrow is added.
      boolean smartParametersTemplateActive = template != null && "params".equals(template.getKey());
      if (smartParametersTemplateActive || shouldInsertArrow) {
        context.setAddCompletionChar(false);
      }
      handler.handleInsert(context, this);
      // Runs after the handler, so the arrow lands after anything the handler inserted up to the
      // tail offset.
      if (!smartParametersTemplateActive && shouldInsertArrow) {
        insertArrowAtTailOffset(context);
        AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(context.getEditor());
      }
    }
  }

  public void setShouldUseClassAlias(boolean value) {
    myShouldUseClassAlias = value;
  }

  public boolean shouldUseClassAlias() {
    return myShouldUseClassAlias;
  }

  public boolean isApplicable() {
    return myIsApplicable;
  }

  public void setNotApplicable() {
    myIsApplicable = false;
  }

  /**
   * Refuses when the caret token cannot be found, when there are several carets, inside a use list
   * or string literal, for self/parent/static, and when the type is wholly primitive or
   * array-like.
   */
  private boolean canInsertArrow(@NotNull final InsertionContext context) {
    final PsiElement element = context.getFile().findElementAt(context.getStartOffset());
    if (element == null || context.getEditor().getCaretModel().getCaretCount() != 1 ||
        PhpUseImpl.getUseList(element) != null ||
        PhpPsiUtil.getParentByCondition(element, false, StringLiteralExpression.INSTANCEOF) != null ||
        "self".equals(lookupString) || "parent".equals(lookupString) || "static".equals(lookupString) ||
        hasPrimitiveOrArrayType(element)) {
      return false;
    }
    // A function only gets the arrow when smart parameter completion would not handle it, meaning
    // it has no parameters or the setting is off.
    final PsiElement targetElement = getPsiElement();
    if (targetElement instanceof Function) {
      return !shouldHandleParameters((Function)targetElement);
    }
    else if (targetElement instanceof PhpClass) {
      // A class only gets the arrow inside a `new` expression. A class with no constructor counts
      // as having no parameters, because shouldHandleParameters returns false for null.
      ClassReference classReference =
        (ClassReference)PhpPsiUtil.getParentByCondition(element, false, ClassReference.INSTANCEOF);
      return classReference != null &&
             PhpCompletionUtil.getUsageContext(classReference).isInNew() && !shouldHandleParameters(((PhpClass)targetElement).getConstructor());
    }
    else {
      return true;
    }
  }

  private boolean hasPrimitiveOrArrayType(@NotNull final PsiElement elementAt) {
    final PhpNamedElement namedElement = getNamedElement();
    // Prefers the resolved element's type and falls back to the parent of the caret token.
    final PsiElement typedElement = namedElement != null ? namedElement : elementAt.getParent();
    PhpType type = typedElement instanceof PhpTypedElement ? ((PhpTypedElement)typedElement).getGlobalType().filterUnknown() : null;
    return isNotExtendablePrimitiveOrArrayType(type);
  }

  /**
   * True only for a non-empty set in which every member is a non-extendable primitive, an array or
   * a plural type. For example, "int|string[]" gives true, "int|\Foo" gives false, and null or
   * empty gives false.
   */
  private static boolean isNotExtendablePrimitiveOrArrayType(@Nullable final PhpType type) {
    return type != null && !type.isEmpty() && ContainerUtil.and(type.getTypes(),
           typeName -> PhpType.isNotExtendablePrimitiveType(typeName) || PhpType.isArray(typeName) || PhpType.isPluralType(typeName));
  }

  private static boolean shouldHandleParameters(@Nullable Function function) {
    return function != null && function.getParameters().length > 0 &&
           PhpSmartKeysConfiguration.getInstance().isSmartFunctionParametersCompletion();
  }

  /**
   * Inside a class reference, the whole `new` expression is wrapped, so `new Foo` becomes `(new
   * Foo)->`. Elsewhere the caret moves to the tail offset first. The final argument 2 leaves the
   * caret after the arrow.
   */
  private static void insertArrowAtTailOffset(@NotNull InsertionContext context) {
    Editor editor = context.getEditor();
    ClassReference classReference =
      (ClassReference)PhpPsiUtil.getParentByCondition(context.getFile().findElementAt(context.getStartOffset()),
                                                         ClassReference.INSTANCEOF);
    if (classReference != null) {
      wrapConstructorInParens(editor, classReference);
    }
    else {
      editor.getCaretModel().moveToOffset(context.getTailOffset());
    }
    EditorModificationUtil.insertStringAtCaret(editor, "->", true, 2);
  }

  private static void wrapConstructorInParens(@NotNull Editor editor, @NotNull ClassReference classReference) {
    final PsiElement constructor = classReference.getParent();
    // The parent of the class reference is selected so the parenthesised copy replaces it. The
    // caret then ends after the closing parenthesis, where the arrow is appended.
    editor.getSelectionModel().setSelection(constructor.getTextRange().getStartOffset(), constructor.getTextRange().getEndOffset());
    EditorModificationUtil.insertStringAtCaret(editor, "(" + constructor.getText() + ")", true);
  }

  /**
   * Cheap rendering uses only the cached type, which may be null, and never strikes the item out.
   */
  @Override
  public void renderElement(final LookupElementPresentation presentation) {
    doRender(presentation, myPhpType, false);
  }

  /**
   * Returns null when no element resolves. Otherwise it resolves the type and strikes out
   * deprecated elements that are still available in the current PHP version.
   */
  @Nullable
  public LookupElementRenderer<? extends LookupElement> getExpensiveRenderer() {
    final PhpNamedElement named = getNamedElement();
    if (named != null) {
      return new LookupElementRenderer<LookupElement>() {
        @Override
        public void renderElement(LookupElement element, LookupElementPresentation presentation) {
          doRender(
            presentation, getPhpType(), named.isDeprecated() && PhpElementIsNotAvailableInCurrentPhpVersionInspection.isAvailableInCurrentPhpVersion(named)
          );
        }
      };
    }

    return null;
  }

  /**
   * tailText is a field that only some branches overwrite, so a field without a default value, or
   * an unresolved name, keeps whatever tail text was set earlier.
   */
  protected void doRender(final LookupElementPresentation presentation, @Nullable final PhpType myPhpType, final boolean deprecated) {
    presentation.setItemText(getLookupString());

    @NotNull String typeText = "";
    final PhpNamedElement myNamedElement = getNamedElement();

    if (myNamedElement != null) {
      if (deprecated) {
        presentation.setStrikeout(true);
      }

      if (myNamedElement instanceof PhpClass) {
        typeText = "";
        tailText = getNamespaceName(myFQN, myNamedElement);
        // Shows the class's own name, which can differ from lookupString when a subclass presents
        // it differently.
        presentation.setItemText(myNamedElement.getName());
      }
      else {
        typeText = myPhpType != null ? myPhpType.toStringRelativized("\\") : "";

        if (myNamedElement instanceof Function) {
          final StringBuilder builder = new StringBuilder();
          PhpPresentationUtil.formatParameters(builder, ((Function)myNamedElement).getParameters());

          if (!(myNamedElement instanceof Method)) {
            // Methods get only their parameter list. Other functions also get their namespace, for
            // example "(a, b) [App\Util]".
            builder.append(getNamespaceName(myFQN, myNamedElement));
          }

          tailText = builder.toString();
        }
        else if (myNamedElement instanceof Constant) {
          final StringBuilder builder = new StringBuilder();
          final String value = ((Constant)myNamedElement).getValuePresentation();

          if (value != null) {
            builder.append(" = ").append(value);
          }

          builder.append(getNamespaceName(myFQN, myNamedElement));

          tailText = builder.toString();
        }
        else if (myNamedElement instanceof Field) {
          final String value = ((Field)myNamedElement).getDefaultValuePresentation();

          if (value != null) {
            tailText = " = " + value;
          }

          if (myPhpType != null) {
            typeText = myPhpType.toStringRelativized("\\");
          }
        }
      }
    }

    // Built-in constants are shown in bold, without tail text, type text or icon.
    if (myNamedElement instanceof Constant && PhpLangUtil.isBuiltInConstant(myNamedElement.getName())) {
      bold = true;
    }
    else  {
      if (typeText.isEmpty() && myPhpType != null) {
        typeText = myPhpType.toStringRelativized("\\");
      }

      if (!tailText.isEmpty()) {
        presentation.setTailText(tailText, true);
      }

      // Classes never show type text, even when a type was passed in.
      if (!StringUtil.isEmpty(typeText) && !(myNamedElement instanceof PhpClass)) {
        presentation.setTypeText(typeText);
      }

      presentation.setIcon(icon);
    }

    if (bold) {
      presentation.setItemTextBold(true);
    }

    if (!myIsApplicable) {
      presentation.setItemTextForeground(JBColor.RED);
    }
  }

  private static String getNamespaceName(@Nullable String fqn, @NotNull PhpNamedElement namedElement) {
    // With an FQN, the namespace is taken from the FQN; otherwise it is asked of the element. For
    // example, "\A\B\foo" gives parent "\A\B\" and then " [A\B]", while the root "\" is too short
    // and gives "".
    final String namespaceName = fqn != null ? PhpLangUtil.getParentNamespaceFQN(fqn) : namedElement.getNamespaceName();

    // strip the leading and trailing namespace separators
    return namespaceName.length() > 2
           ? " [" + namespaceName.substring(1, namespaceName.length() - 1) + "]"
           : "";
  }

  /**
   * Name-based items take only the first index hit of the kind matching myId. A miss is not
   * cached, so each later call queries the index again.
   */
  @Nullable
  public PhpNamedElement getNamedElement() {
    PhpNamedElement myNamedElement = null;
    if (myNamedElementPointer == null) {
      final PhpIndex index = PhpIndex.getInstance(myProject);
      if (!KEYWORDS_TO_IGNORE.contains(lookupString)) {
        if (myId == PhpFunctionIndex.KEY) {
          final Collection<Function> items = index.getFunctionsByName(lookupString);
          if (items.size() > 0) {
            myNamedElement = items.iterator().next();
          }
        }
        if (myId == PhpClassIndex.KEY) {
          final Collection<PhpClass> items = index.getClassesByName(lookupString);
          final int size = items.size();
          if (size > 0) {
            myNamedElement = items.iterator().next();
          }
        }
        if (myId == PhpConstantIndex.KEY) {
          final Collection<Constant> items = index.getConstantsByName(lookupString);
          if (items.size() > 0) {
            myNamedElement = items.iterator().next();
          }
        }
        if (myId == PhpVariableIndex.KEY) {
          String name = lookupString;
          final Collection<Variable> items = index.getVariablesByName(name);
          if (items.size() > 0) {
            myNamedElement = items.iterator().next();
          }
        }
        if (myId == PhpNamespaceIndex.KEY) {
          final Collection<PhpNamespace> items = index.getNamespacesByName(lookupString);
          if (items.size() > 0) {
            myNamedElement = items.iterator().next();
          }
        }
      }
      if (myNamedElement == null) {
        // Warns only in internal mode, so unresolved names are silent for ordinary users.
        if (!KEYWORDS_TO_IGNORE.contains(lookupString) && ApplicationManager.getApplication().isInternal()) {
          LOG.warn("target element not found for lookupString = " + lookupString + " index=" + myId);
        }

        // Gives getId a value, so its assertions are not reached for names that could not be
        // resolved.
        if (myId == null) {
          myId = PhpVariableIndex.KEY;
        }
      }
      else {
        // Caching the pointer makes later calls skip the index. updatePresentation then replaces
        // the icon and lookupString with the element's own.
        myNamedElementPointer = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(myNamedElement);
        updatePresentation();
      }
    }
    else {
      // Can be null once the element has been invalidated.
      myNamedElement = myNamedElementPointer.getElement();
    }
    return myNamedElement;
  }

  @Nullable
  public PhpType getPhpType() {
    // An unresolved element leaves the type null, so the lookup is retried on each call.
    if (myPhpType == null) {
      final PhpNamedElement namedElement = getNamedElement();
      if (namedElement != null) {
        myPhpType = namedElement.getGlobalType();
      }
    }
    return myPhpType;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PhpLookupElement)) return false;
    PhpLookupElement that = (PhpLookupElement)o;

    // IDs are compared by identity. getId may resolve the element to infer the ID, and hashCode
    // combines the same two parts, which keeps it consistent with equals.
    return myFQN.equals(that.myFQN) && getId() == that.getId();
  }

  @Override
  public int hashCode() {
    return myFQN.hashCode() * 31 + getId().hashCode();
  }

  /**
   * Infers the ID from the element's PSI kind and caches it. Method is tested before Function
   * because a method also passes the function check. Class constants and enum cases share one key,
   * and the assertions fail for a null element or an unmatched kind.
   */
  private ID getId() {
    if (myId != null) {
      return myId;
    }

    final PhpNamedElement myNamedElement = getNamedElement();
    if (myNamedElement instanceof Method) {
      this.myId = PhpMethodIndex.KEY;
    }
    else if (myNamedElement instanceof Function) {
      this.myId = PhpFunctionIndex.KEY;
    }
    else if (myNamedElement instanceof Variable || myNamedElement instanceof PhpDocVariable) {
      this.myId = PhpVariableIndex.KEY;
    }
    else if (myNamedElement instanceof Field) {
      if (((Field)myNamedElement).isConstant()) {
        this.myId = CLASS_CONSTANT_FAKE_KEY;
      } else {
        this.myId = PhpFieldIndex.KEY;
      }
    }
    else if (myNamedElement instanceof Constant) {
      this.myId = PhpConstantIndex.KEY;
    }
    else if (myNamedElement instanceof PhpClass) {
      this.myId = PhpClassIndex.KEY;
    }
    else if (myNamedElement instanceof Parameter) {
      this.myId = PARAM_FAKE_KEY;
    }
    else if (myNamedElement instanceof PhpUse) {
      this.myId = PhpUseReferenceNameIndex.KEY;
    }
    else if (myNamedElement instanceof PhpNamespace) {
      this.myId = PhpNamespaceIndex.KEY;
    }
    else if (myNamedElement instanceof PhpEnumCase) {
      this.myId = CLASS_CONSTANT_FAKE_KEY;
    }

    assert myNamedElement != null;
    assert myId != null : myNamedElement.getClass().getName();

    return myId;
  }

  @NotNull
  PhpLookupElementType getLookupElementType() {
    final ID id = getId();

    if (id == PhpMethodIndex.KEY) {
      return PhpLookupElementType.METHOD;
    }
    if (id == PhpFunctionIndex.KEY) {
      return PhpLookupElementType.FUNCTION;
    }
    if (id == PhpVariableIndex.KEY) {
      return PhpLookupElementType.VARIABLE;
    }
    if (id == CLASS_CONSTANT_FAKE_KEY) {
      return PhpLookupElementType.CLASS_CONSTANT;
    }
    if (id == PhpFieldIndex.KEY) {
      return PhpLookupElementType.FIELD;
    }
    if (id == PhpConstantIndex.KEY) {
      return PhpLookupElementType.CONSTANT;
    }
    if (id == PhpClassIndex.KEY) {
      return PhpLookupElementType.CLASS;
    }
    if (id == PARAM_FAKE_KEY) {
      return PhpLookupElementType.PARAMETER;
    }
    if (id == PhpUseReferenceNameIndex.KEY) {
      return PhpLookupElementType.USE;
    }
    if (id == PhpNamespaceIndex.KEY) {
      return PhpLookupElementType.NAMESPACE;
    }

    return PhpLookupElementType.PHP_OTHER;
  }
}
