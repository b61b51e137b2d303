/*
 * Builds the nodes of the PHP structure view. Each node wraps one PSI element and computes its
 * label, icon and location once, when the node is constructed. Child nodes are listed on demand: a
 * class yields its methods, fields and enum cases, and members declared in a different class are
 * flagged as inherited and styled grey. Files and other containers yield their functions,
 * constants, classes and includes, searching inside statements and assignments. Nodes also report
 * an access level to PhpVisibilityComparator and a kind weight, and they navigate to the element,
 * or to the file an include resolves to.
 */
package com.jetbrains.php.structureView;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.ui.IconManager;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.icons.RowIcon;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.StartupUiUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStructureViewTreeElement extends PsiTreeElementBase<PsiElement> implements StructureViewTreeElement, PhpVisibilityComparator.AccessLevelSortOrderProvider {
  /**
   * Kept even after the PSI becomes invalid; getValue and getChildrenBase check validity before
   * using it.
   */
  private final PsiElement myElement;
  private final ItemPresentation myPresentation;
  /**
   * True when this member's declaring class is not the class whose children were being listed.
   */
  private final boolean myInherited;

  private static final TextAttributes INHERITED_MEMBER_TEXT = SimpleTextAttributes.GRAYED_ATTRIBUTES.toTextAttributes();
  /**
   * Colour-scheme key for inherited members, with greyed text as its default attributes.
   */
  public static final TextAttributesKey INHERITED_MEMBER = TextAttributesKey.createTextAttributesKey("PHP_INHERITED_MEMBER", INHERITED_MEMBER_TEXT);

  public PhpStructureViewTreeElement(PsiElement element) {
    this(element, false);
  }

  public PhpStructureViewTreeElement(PsiElement element, boolean inherited) {
    super(element);
    myElement = element;
    myInherited = inherited;
    // The presentation is computed once here, so later edits to the element do not change the
    // label of this node. Inherited nodes pass INHERITED_MEMBER as the base style.
    myPresentation = createPresentation(myElement, inherited ? INHERITED_MEMBER : null);
    // With assertions enabled, this fails fast if a branch of createPresentation produced no
    // label.
    assert myPresentation.getPresentableText() != null : "PsiElement " + element + " doesn't have any presentable text";
  }

  @Override
  @Nullable
  public PsiElement getValue() {
    // Returns null once the element is invalidated, so the tree does not act on stale PSI.
    return myElement.isValid() ? myElement : null;
  }

  @NotNull
  public ItemPresentation getPresentation() {
    return myPresentation;
  }

  @Nullable
  private static TextAttributesKey getDeprecatedAttributes(PsiElement element) {
    // An element counts as deprecated when a deprecated-since version is found for it.
    if (element instanceof PhpNamedElement && PhpNamedElementImpl.getDeprecatedSinceVersion((PhpNamedElement)element) != null) {
      return CodeInsightColors.DEPRECATED_ATTRIBUTES;
    }
    return null;
  }

  @NotNull
  public static PresentationData createPresentation(PsiElement element, TextAttributesKey base) {
    TextAttributesKey deprecatedAttrs = getDeprecatedAttributes(element);
    // Deprecation replaces the passed style, so an inherited deprecated method shows the
    // deprecated style, not the grey one.
    if (deprecatedAttrs != null) {
      base = deprecatedAttrs;
    }

    // File nodes use their own presentation and ignore the base style.
    if (element instanceof PhpFile) {
      return PhpPresentationUtil.getFilePresentation((PhpFile)element);
    }
    else if (element instanceof PhpNamespace) {
      PresentationData presentation = PhpPresentationUtil.getNamespacePresentation((PhpNamespace)element);
      // The location is cleared, so the namespace node shows only its name.
      presentation.setLocationString(null);
      return presentation;
    }
    else if (element instanceof PhpClass) {
      final PhpClass phpClass = (PhpClass)element;
      // Anonymous classes have no usable name and get one built from their superclass or sole
      // interface.
      String className = phpClass.isAnonymous() ? getAnonymousClassName(phpClass) : phpClass.getName();
      Icon icon = phpClass.getIcon();
      return new PresentationData(className, null, icon, base);
    }
    else if (element instanceof Method) {
      Method method = (Method)element;
      // For an overriding method, the location is the overridden class name, for example "↑Base".
      return new PresentationData(PhpPresentationUtil.formatFunction(method), getLocation(method), method.getIcon(), base);
    }
    else if (element instanceof Field || element instanceof PhpEnumCase) {
      PhpNamedElement namedElement = (PhpNamedElement)element;
      // Label is the name, then the type, then the default value. Fields take the default from the
      // field, enum cases from their value descriptor, when one exists.
      StringBuilder builder = new StringBuilder().append(namedElement.getName());
      PhpPresentationUtil.formatType(builder, namedElement);
      if (namedElement instanceof Field) {
        PhpPresentationUtil.appendDefaultValue(builder, ((Field)namedElement).getDefaultValuePresentation());
      }
      else {
        var defaultValueDescriptor = ((PhpEnumCase)element).getDefaultValueDescriptor();
        if (defaultValueDescriptor != null) {
          PhpPresentationUtil.appendDefaultValue(builder, defaultValueDescriptor.getValue());
        }
      }
      return new PresentationData(builder.toString(), null, namedElement.getIcon(), base);
    }
    else if (element instanceof Function) {
      Function function = (Function)element;

      // Two-slot row icon: the function icon, and in the second slot always the public access
      // icon.
      final RowIcon rowIcon = IconManager.getInstance().createRowIcon(2);
      rowIcon.setIcon(function.getIcon(), 0);
      rowIcon.setIcon(PhpPresentationUtil.getAccessIcon(PhpModifier.Access.PUBLIC), 1);

      return new PresentationData(PhpPresentationUtil.formatFunction(function), null, rowIcon, base);
    }
    else if (element instanceof Constant) {
      Constant constant = (Constant)element;
      StringBuilder builder = new StringBuilder().append(constant.getName());
      PhpPresentationUtil.formatType(builder, constant);
      PhpPresentationUtil.appendDefaultValue(builder, constant.getValuePresentation());
      return new PresentationData(builder.toString(), null, constant.getIcon(), base);
    }
    else if (element instanceof Include) {
      Include include = (Include)element;
      StringBuilder builder = new StringBuilder();
      Icon elemIcon = include.getIcon();
      try {
        // A null file name falls back to the raw text of the include argument.
        String fileName = include.getFileName();
        if (fileName != null) {
          builder.append(fileName);
        }
        else {
          builder.append(include.getArgument().getText());
        }
      }
      catch (IndexNotReadyException e) {
        builder.append("Resolving...");
        elemIcon = PhpIcons.WAITING;
      }
      catch (Exception e) {
        builder.append("?");
      }

      // No base style is passed, so includes are never greyed or marked deprecated.
      return new PresentationData(builder.toString(), null, elemIcon, null);
    }
    // Fallback for any other element: its raw source text, with no icon and no style.
    return new PresentationData(element.getText(), null, null, null);
  }

  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // Functions, and therefore methods, are leaves, and invalid elements have no children.
    if (!myElement.isValid() || myElement instanceof Function) {
      @SuppressWarnings("unchecked") final Set<StructureViewTreeElement> s = Collections.emptySet();
      return s;
    }

    List<StructureViewTreeElement> children = new ArrayList<>();

    collectChildren(children, myElement);
    // Children come back sorted by the PhpNaturalOrderSorter comparator, whatever order
    // collectChildren gathered them in.
    ContainerUtil.sort(children, PhpNaturalOrderSorter.INSTANCE.getComparator());

    return children;
  }


  /**
   * Recursive walk that appends nodes to result. A class is handled by its member lists alone and
   * returns without walking its PSI children.
   */
  private static void collectChildren(@NotNull final List<StructureViewTreeElement> result, @NotNull PsiElement elem) {
    if (elem instanceof PhpClass) {
      for (Method method : ((PhpClass)elem).getOwnMethods()) {
        PhpClass methodContainingClass = method.getContainingClass();
        // Identity comparison. A method returned by getOwnMethods whose containing class is
        // another class is marked inherited.
        boolean isOwnMethod = methodContainingClass == elem;
        // Members with no containing class, or whose containing class PhpLangUtil.isObject
        // accepts, are left out.
        if (methodContainingClass != null && !PhpLangUtil.isObject(methodContainingClass)) {
          result.add(new PhpStructureViewTreeElement(method, !isOwnMethod));
        }
      }
      for (Field field : ((PhpClass)elem).getOwnFields()) {
        PhpClass fieldContainingClass = field.getContainingClass();
        if (fieldContainingClass != null && !PhpLangUtil.isObject(fieldContainingClass)) {
          PsiElement parent = field.getParent();
          // Fields with no parent, or whose parent is a FieldReference, are not shown.
          if (parent == null || parent instanceof FieldReference) {
            continue;
          }
          boolean isOwnField = fieldContainingClass == elem;
          result.add(new PhpStructureViewTreeElement(field, !isOwnField));
        }
      }
      for (PhpEnumCase enumCase : ((PhpClass)elem).getEnumCases()) {
        // Enum cases are never flagged as inherited.
        result.add(new PhpStructureViewTreeElement(enumCase));
      }
      return;
    }
    // Leaf elements add nothing.
    PsiElement[] subElements = elem.getChildren();
    if (subElements.length == 0) {
      return;
    }

    // Namespaces are only gathered in the loop and handled after it, because whether they are
    // flattened depends on how many there are.
    List<PhpNamespace> namespaces = null;
    // collects only "own" elements
    // go deep for other elements
    for (PsiElement _elem: subElements) {
      if (_elem instanceof PhpNamespace) {
        if (namespaces == null) {
          namespaces = new ArrayList<>();
        }
        namespaces.add( (PhpNamespace)_elem );
        continue;
      }
      else if (_elem instanceof PhpNamedElement) {
        // Only these named kinds get nodes. Methods are excluded because they appear under their
        // class, and other named elements are neither added nor searched.
        if (_elem instanceof PhpFile ||
            _elem instanceof Function && !(_elem instanceof Method) ||
            _elem instanceof Constant ||
            _elem instanceof PhpClass) {
          result.add(new PhpStructureViewTreeElement(_elem));
        }
      }
      else if (_elem instanceof Include) {
          result.add(new PhpStructureViewTreeElement(_elem));
      }
      // For calls using in variables, array elems
      else if (!(_elem instanceof PhpExpression) || _elem instanceof AssignmentExpression) {

        collectChildren(result, _elem);
      }
    }
    if (namespaces != null) {
      // single namespace
      if (namespaces.size() == 1) {
        collectChildren(result, namespaces.get(0));
      }
      // namespaces group
      else {
        for (PhpNamespace namespace: namespaces) {
          // With two or more namespaces, each becomes its own node, and its contents appear under
          // it.
          result.add(new PhpStructureViewTreeElement(namespace));
        }
      }
    }
  }

  public void navigate(boolean requestFocus) {
    // When focus is requested, an include opens the first of its references that resolves to a
    // PhpFile, using the original file. If none resolves, or focus is not requested, this
    // navigates to the include statement itself.
    if (myElement instanceof Include && requestFocus) {
      Include include = (Include)myElement;
      for (PsiReference ref : include.getReferences()) {
        PsiElement resolved = ref.resolve();
        if (resolved instanceof PhpFile) {
          NavigationUtil.activateFileWithPsiElement(((PhpFile)resolved).getOriginalFile());
          return;
        }
      }
    }
    ((Navigatable) myElement).navigate(requestFocus);
  }

  public boolean canNavigate() {
    return ((Navigatable) myElement).canNavigate();
  }

  public boolean canNavigateToSource() {
    return ((Navigatable) myElement).canNavigateToSource();
  }

  public boolean isInherited() {
    return myInherited;
  }

  @Override
  public int getAccessLevelSortOrder() {
    // Only fields and methods have an access level; every other node reports OTHER_ORDER (-1).
    if (myElement instanceof Field) {
      Field field = (Field)myElement;
      return modifierToAccessLevelSortOrder(field.getModifier());
    }
    else if (myElement instanceof Method) {
      Method method = (Method)myElement;
      return modifierToAccessLevelSortOrder(method.getModifier());
    }
    return OTHER_ORDER;
  }

  private static int modifierToAccessLevelSortOrder(@NotNull PhpModifier modifier) {
    if (modifier.isPublic()) {
      return PUBLIC_MEMBER_ORDER;
    }
    else if (modifier.isProtected()) {
      return PROTECTED_MEMBER_ORDER;
    }
    else if (modifier.isPrivate()) {
      return PRIVATE_MEMBER_ORDER;
    }
    // A modifier with none of the three flags maps to -1, the same value as OTHER_ORDER.
    return -1;
  }

  public int getMemberKindWeight() {
    // Weights: includes 5, constants and constant fields 10, other fields 20, everything else
    // 1000. Class constants therefore share a weight with global constants.
    if (myElement instanceof Include) {
      return 5;
    } else if (myElement instanceof Constant) {
      return 10;
    } else if (myElement instanceof Field) {
      if (((Field)myElement).isConstant()) {
        return 10;
      }
      return 20;
    }
    return 1000;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  @Nullable
  public String getPresentableText() {
    // Returns the bare name, without the type, signature or default value that the presentation
    // label adds.
    return ((PhpNamedElement) myElement).getName();
  }

  @NotNull
  @Nls
  public static String getAnonymousClassName(PhpClass phpClass) {
    // For example, an anonymous class extending Foo gets the "anonymous.0" message with Foo, while
    // one implementing two interfaces gets the plain "anonymous.class" message.
    String className = getAccessibleName(phpClass);
    if (className == null) {
      return PhpBundle.message("anonymous.class");
    }
    else {
      return PhpBundle.message("anonymous.0", className);
    }
  }

  @NlsSafe
  private static String getAccessibleName(PhpClass phpClass) {
    String name = phpClass.getSuperName();
    // The superclass takes precedence. An interface name is used only when exactly one interface
    // is listed.
    if (name != null) {
      return name;
    }
    String[] interfaces = phpClass.getInterfaceNames();
    return interfaces.length == 1 ? interfaces[0] : null;
  }

  @Nullable
  public static String getLocation(@NotNull Method method) {
    PhpClass superClass = getSuperClass(method);
    if (superClass != null) {
      // Up arrow (U+2191), used as a prefix only when the label font can render it; otherwise just
      // the class name is shown.
      char ARROW_UP = '\u2191';
      Font font = StartupUiUtil.getLabelFont();
      return (font.canDisplay(ARROW_UP)) ? ARROW_UP + superClass.getName() : superClass.getName();
    }
    return null;
  }

  @Nullable
  public static PhpClass getSuperClass(@NotNull Method method) {
    final Ref<PhpClass> refClass = new Ref();
    final Ref<PhpClass> refInterface = new Ref();
    try {
      // Keeps the first class the walk finds, but every interface found overwrites refInterface,
      // so the last interface is kept. If any interface was found it wins: a method that overrides
      // Base::run and implements Runnable::run reports Runnable.
      PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, subClass, baseClass) -> {
        if (baseClass.isInterface()) {
          refInterface.set(superMethod.getContainingClass());
        }
        else if (refClass.get() == null) {
          refClass.set(superMethod.getContainingClass());
        }
        // Returns true on each call, so the walk visits every super method.
        return true;
      });
      return refInterface.get() == null ? refClass.get() : refInterface.get();
    }
    catch (IndexNotReadyException e) { }
    return null;
  }
}
