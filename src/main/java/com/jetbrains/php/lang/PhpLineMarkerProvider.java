/*
 * Draws gutter markers for PHP code of two kinds: method separators and hierarchy icons.
 * getLineMarkerInfo is called per element and returns a separator marker when a function, class or
 * namespace keyword, a leading modifier or a doc comment start begins a declaration that
 * shouldShowSeparatorFor accepts. collectSlowLineMarkers passes each named element to findChildren
 * and findParents, which query PhpIndex and PhpClassHierarchyUtils, with
 * MyHierarchyMemberProcessor collecting the related members. Each hierarchy marker gets a tooltip
 * generator and a navigation handler that keep the targets as smart pointers and resolve them only
 * when the tooltip is shown or the icon is clicked. Targets that no longer resolve are skipped.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.impl.LineMarkersPass;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.findUsages.PhpGotoTargetRendererProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpElementWithModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

final class PhpLineMarkerProvider extends LineMarkerProviderDescriptor {
  /**
   * Orders elements by fully qualified name. It sorts overriding members and also orders the
   * TreeSet in the tooltip, where two elements that compare equal are kept only once.
   */
  private static final Comparator<PhpNamedElement> PHP_NAMED_ELEMENT_COMPARATOR =
    Comparator.<PhpNamedElement, String>comparing(PhpNamedElement::getFQN);

  @Override
  public @NotNull String getName() {
    // Name of this marker kind, read from the PHP message bundle.
    return PhpBundle.message("extends.implements.overrides");
  }

  /**
   * Gathers the related members reported by the hierarchy walk and picks the gutter icon. Every
   * accepted member overwrites icon, so the marker shows the icon chosen for the last member
   * accepted. up is true when looking at super members and false when looking at overriding ones.
   */
  private static class MyHierarchyMemberProcessor implements PhpClassHierarchyUtils.HierarchyClassMemberProcessor {
    private Icon icon;
    private final ArrayList<PhpClassMember> myMembers = new ArrayList<>();
    private final boolean up;

    MyHierarchyMemberProcessor(boolean up) {
      this.up = up;
    }

    /**
     * Returns true once the member has been recorded, and false when it is rejected or is neither
     * a Field nor a Method.
     */
    @Override
    public boolean process(final PhpClassMember member, final PhpClass subClass, final PhpClass baseClass) {
      if (member instanceof Field) {
        boolean isConstant = ((Field)member).isConstant();

        // isConstant is passed so that a constant is matched only against a constant of the base
        // class, and a property only against a property.
        Field superField = baseClass.findOwnFieldByName(member.getName(), isConstant);
        // A private member on either side is not treated as an override, so the pair is rejected.
        if (superField != null && isAnyPrivate(member, superField)) return false;

        // Fields are recorded only between two non-interface classes. A constant declared in an
        // interface therefore gets no field marker from this branch.
        if (!subClass.isInterface() && !baseClass.isInterface()) {
          icon = up ? PhpIcons.OVERRIDES : PhpIcons.OVERRIDEN;
          myMembers.add(member);
          return true;
        }
      }
      else if (member instanceof Method) {
        Method superMethod = baseClass.findOwnMethodByName(member.getName());
        if (superMethod != null && isAnyPrivate(member, superMethod)) return false;

        // b is true when both classes are interfaces or both are not. For example, a class method
        // matching an interface method gives b false, so the icon is IMPLEMENTS when looking up
        // and IMPLEMENTED when looking down.
        boolean b = baseClass.isInterface() == subClass.isInterface();
        icon = up ? (b ? PhpIcons.OVERRIDES : PhpIcons.IMPLEMENTS) : (b ? PhpIcons.OVERRIDEN : PhpIcons.IMPLEMENTED);
        myMembers.add(member);

        return true;
      }
      return false;
    }

    /**
     * Judges only the two members' access modifiers and ignores the containing classes.
     */
    private static boolean isAnyPrivate(PhpClassMember member, PhpClassMember superMember) {
      PhpModifier.Access superAccess = superMember.getModifier().getAccess();
      PhpModifier.Access childAccess = member.getModifier().getAccess();
      return childAccess.isPrivate() || superAccess.isPrivate();
    }
  }

  /**
   * Adds at most one "overridden/implemented" marker for element. For a class, the targets are its
   * subclasses from the index, or the classes that use it if it is a trait. For a method or field,
   * the targets are the overriding members found with a downward processor.
   */
  private static void findChildren(final PhpNamedElement element, final Collection<? super LineMarkerInfo<?>> markers) {
    Project project = element.getProject();
    if (element instanceof PhpClass) {
      // Interfaces get the IMPLEMENTED icon. Classes and traits both get OVERRIDEN.
      final Icon icon = ((PhpClass)element).isInterface() ? PhpIcons.IMPLEMENTED : PhpIcons.OVERRIDEN;

      PhpClass clazz = (PhpClass)element;
      final PhpIndex phpIndex = PhpIndex.getInstance(project);
      final Collection<PhpClass> subclasses = clazz.isTrait()? phpIndex.getTraitUsages(clazz) : phpIndex.getAllSubclasses(clazz.getFQN());
      if (!subclasses.isEmpty()) {
        final PsiElement identifier = element.getNameIdentifier();
        // The marker is anchored on the name identifier's range, so an element without a name gets
        // no marker.
        if (identifier == null) return;
        markers.add(new LineMarkerInfo<>(identifier, identifier.getTextRange(), icon,
                                         new OverridenTooltipGenerator(subclasses, element, project),
                                         new PhpGutterIconNavigationHandler(subclasses, getChildTitle(element), getPinTitle(element), project), GutterIconRenderer.Alignment.LEFT));
      }
    }
    else if (element instanceof Method || element instanceof Field) {
      final MyHierarchyMemberProcessor memberProcessor = new MyHierarchyMemberProcessor(false);
      PhpClassHierarchyUtils.processOverridingMembers((PhpClassMember)element, memberProcessor);
      if (!memberProcessor.myMembers.isEmpty()) {
        // Sorting by FQN fixes the order of the list that the navigation popup is built from.
        memberProcessor.myMembers.sort(PHP_NAMED_ELEMENT_COMPARATOR);

        final PsiElement identifier = element.getNameIdentifier();
        if (identifier == null) return;
        markers.add(new LineMarkerInfo<>(identifier, identifier.getTextRange(), memberProcessor.icon,
                                         new OverridenTooltipGenerator(memberProcessor.myMembers, element, project),
                                         new PhpGutterIconNavigationHandler(memberProcessor.myMembers, getChildTitle(element), getPinTitle(element), project), GutterIconRenderer.Alignment.LEFT));
      }
    }
  }

  /**
   * Builds the tooltip for a marker pointing down the hierarchy. The argument of fun is ignored:
   * the element and its targets come from the smart pointers made when the marker was created.
   */
  private static class OverridenTooltipGenerator implements com.intellij.util.Function<PsiElement,String> {
    private final Collection<? extends SmartPsiElementPointer<? extends PhpNamedElement>> myElements;
    private final SmartPsiElementPointer<PsiElement> myElement;

    OverridenTooltipGenerator(Collection<? extends PhpNamedElement> elements, PsiElement element, Project project) {
      SmartPointerManager m = SmartPointerManager.getInstance(project);
      myElements = StreamEx.of(elements).map(m::createSmartPsiElementPointer).toList();
      myElement = m.createSmartPsiElementPointer(element);
    }

    @Override
    public String fun(PsiElement ignored) {
      StringBuilder buffer = new StringBuilder();
      PsiElement element = myElement.getElement();
      // The count is of stored pointers, taken before stale ones are dropped. With five targets,
      // each is listed by name on its own indented line after "Is". With six or more, only a
      // one-line summary such as "Has subclasses" is produced.
      if (myElements.size() < 6) {
        buffer.append("Is").append(SPACE);
        // Resolving into a TreeSet sorts the names by FQN, whatever order the pointers were stored
        // in.
        Collection<PhpNamedElement> elements = new TreeSet<>(PHP_NAMED_ELEMENT_COMPARATOR);
        StreamEx.of(myElements).map(SmartPsiElementPointer::getElement).nonNull().forEach(elements::add);
        if (element instanceof PhpClass) {
          PhpClass superclass = (PhpClass)element;

          for (PhpNamedElement subclass : elements) {
            buffer.append(BREAK).append(SPACE).append(SPACE).append(SPACE).append(SPACE);

            // "implemented by" is used only when the base class is abstract and the listed class
            // is not. Otherwise a non-trait gets "extended by" and a trait gets "used by". The
            // cast relies on every target of a class marker being a PhpClass, which findChildren
            // supplies.
            if (superclass.isAbstract() && !((PhpClass)subclass).isAbstract()) {
              buffer.append("implemented").append(SPACE).append("by");
            }
            else if (!superclass.isTrait()) {
              buffer.append("extended").append(SPACE).append("by");
            }
            else {
              buffer.append("used").append(SPACE).append("by");
            }

            buffer.append(SPACE).append("'").append(subclass.getName()).append("'");
          }
        }
        else if (element instanceof PhpClassMember) {
          PhpClass superclass = ((PhpClassMember)element).getContainingClass();
          // A member with no containing class gives a tooltip of just "Is" followed by a space.
          if (superclass == null) return buffer.toString();

          for (PhpNamedElement namedElement : elements) {
            PhpClass subclass = ((PhpClassMember)namedElement).getContainingClass();

            if(subclass == null) continue;

            buffer.append(BREAK).append(SPACE).append(SPACE).append(SPACE).append(SPACE);

            // The verb depends on whether the base member is abstract, not on the overriding
            // member or its class.
            if(((PhpClassMember)element).getModifier().isAbstract()) {
              buffer.append("implemented").append(SPACE).append("in").append(SPACE).append("class");
            }
            else {
              // An interface cannot override a class's method, so an abstract subclass is a "class" too.
              buffer.append("overridden").append(SPACE).append("in").append(SPACE).append("class");
            }

            buffer.append(SPACE).append("'").append(subclass.getName()).append("'");
          }
        }
      } else {
        // The summary names only the kind of relation. Interfaces say "implementations" and other
        // classes say "subclasses".
        if (element instanceof PhpClass) {
          buffer.append("Has").append(SPACE);
          if (((PhpClass)element).isInterface()) {
            buffer.append("implementations");
          } else {
            buffer.append("subclasses");
          }
        } else if(element instanceof Method || element instanceof Field) {
          buffer.append("Has").append(SPACE);
          // An abstract method says "implementations". A field, or a concrete method, says
          // "overrides".
          if(element instanceof Method && ((Method)element).isAbstract()) {
            buffer.append("implementations");
          } else {
            buffer.append("overrides");
          }
        }
      }
      return buffer.toString();
    }
  }

  @Nls
  private static String getChildTitle(PhpNamedElement element) {
    return (element instanceof PhpClass) && ((PhpClass)element).isInterface()
           ? PhpBundle.message("gutter.overriden.select.implementation.title", element.getName())
           : PhpBundle.message("gutter.overriden.select.subclass.title", element.getName());
  }

  @Nls
  private static String getPinTitle(PhpNamedElement element) {
    return (element instanceof PhpClass)  && ((PhpClass)element).isInterface()
           ? PhpBundle.message("gutter.pin.overriden.select.implementation.title", element.getName())
           : PhpBundle.message("gutter.pin.overriden.select.subclass.title", element.getName());
  }

  /**
   * Adds the "overrides/implements" marker for a method or field by walking its super members with
   * an upward processor. Classes get no upward marker here. Unlike findChildren, the members are
   * not sorted, so they stay in the order the walk reported them.
   */
  private static void findParents(PhpNamedElement element, final Collection<? super LineMarkerInfo<?>> markers) {
    if (element instanceof Method || element instanceof Field) {
      final MyHierarchyMemberProcessor memberProcessor = new MyHierarchyMemberProcessor(true);
      PhpClassHierarchyUtils.processSuperMembers((PhpClassMember)element, memberProcessor);

      if (!memberProcessor.myMembers.isEmpty()) {
        final PsiElement identifier = element.getNameIdentifier();
        if (identifier == null) return;
        Project project = identifier.getProject();
        markers.add(new LineMarkerInfo<>(identifier, identifier.getTextRange(), memberProcessor.icon,
                                         new OverridesTooltipGenerator(memberProcessor.myMembers, project),
                                         new PhpGutterIconNavigationHandler(memberProcessor.myMembers,
                                                                            PhpBundle.message("gutter.overriding.select.title"),
                                                                            PhpBundle.message("gutter.pin.overriding.select.title", element.getName()), project),
                                         GutterIconRenderer.Alignment.LEFT));
      }
    }
  }

  /**
   * Builds the tooltip for an upward marker, with one line per resolvable super member, each
   * ending in a break. Stale pointers are skipped, so the text can be empty.
   */
  private static final class OverridesTooltipGenerator implements com.intellij.util.Function<PsiElement,String> {
    private final Collection<? extends SmartPsiElementPointer<? extends PhpNamedElement>> myElements;

    private OverridesTooltipGenerator(Collection<? extends PhpNamedElement> elements, Project project) {
      SmartPointerManager m = SmartPointerManager.getInstance(project);
      myElements = StreamEx.of(elements).map(m::createSmartPsiElementPointer).toList();
    }

    @Override
    public String fun(final PsiElement identifier) {
      StringBuilder buffer = new StringBuilder();
      for (SmartPsiElementPointer<? extends PhpNamedElement> pointer : myElements) {
        PhpNamedElement element = pointer.getElement();
        if (element == null) continue;
        // An abstract super member reads "Implements"; any other reads "Overrides".
        buffer.append(((PhpElementWithModifier)element).getModifier().isAbstract() ? "Implements" : "Overrides");

        // The member kind is taken from the parent of the passed element, the name identifier the
        // marker is anchored on, so a method's identifier yields "method" and anything else yields
        // "field".
        PsiElement parent = identifier.getParent();
        if (parent instanceof Method) {
          buffer.append(SPACE).append("method").append(SPACE).append("in").append(SPACE);
        }
        else {
          buffer.append(SPACE).append("field").append(SPACE).append("in").append(SPACE);
        }

        // The nearest enclosing PhpClass of the super member names the container. When none is
        // found, the text reads "class unknown place".
        PhpNamedElement container = (PhpNamedElement)PhpPsiUtil.getParentByCondition(element, false, PhpClass.INSTANCEOF);
        buffer.append(container != null && ((PhpClass)container).isInterface() ? "interface" : "class").append(SPACE);

        if (container != null) {
          buffer.append("'").append(container.getName()).append("'");
        }
        else {
          buffer.append("unknown place");
        }
        buffer.append(BREAK);
      }
      return buffer.toString();
    }
  }

  /**
   * Returns only method-separator markers; the hierarchy markers come from collectSlowLineMarkers.
   * When the enclosing declaration has a doc comment, the separator is placed on the doc comment
   * start instead. Returning null for every other element of such a declaration stops the
   * separator from being drawn twice.
   */
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof PhpNamedElement && ((PhpNamedElement)parent).getDocComment() != null) {
      return null;
    }
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwFUNCTION, PhpTokenTypes.kwCLASS, PhpTokenTypes.kwNAMESPACE)) {
      // A function with at least one modifier, such as "public function f()", gets its separator
      // on the first modifier instead, so the keyword is skipped here.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwFUNCTION)) {
        PsiElement modifierList = PhpPsiUtil.getChildOfType(parent, PhpElementTypes.MODIFIER_LIST);
        if (modifierList != null && modifierList.getFirstChild() != null) {
          return null;
        }
      }
      if (shouldShowSeparatorFor(parent)) {
        return LineMarkersPass.createMethodSeparatorLineMarker(element, EditorColorsManager.getInstance());
      }
    }
    // Only the first child of a modifier list qualifies, and the owner checked is the declaration
    // holding the list.
    if (parent instanceof PhpModifierList && parent.getFirstChild() == element && shouldShowSeparatorFor(parent.getParent())) {
      return LineMarkersPass.createMethodSeparatorLineMarker(element, EditorColorsManager.getInstance());
    }
    // The doc comment's owner decides, so a separator is drawn above the comment of a qualifying
    // declaration.
    if (PhpPsiUtil.isOfType(element, PhpDocTokenTypes.DOC_COMMENT_START) && parent instanceof PhpDocComment && shouldShowSeparatorFor(((PhpDocComment)parent).getOwner())) {
      return LineMarkersPass.createMethodSeparatorLineMarker(element, EditorColorsManager.getInstance());
    }
    return null;
  }

  /**
   * The separator setting gates only functions. A function also needs a non-empty name and must
   * not be a doc method, so an anonymous function gets no separator. Named classes and namespaces
   * always get one, whatever the setting.
   */
  public boolean shouldShowSeparatorFor(final PsiElement owner) {
    if (owner instanceof Function) {
      return DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS &&
             !StringUtil.isEmpty(((Function)owner).getName()) &&
             !(owner instanceof PhpDocMethod);
    }
    if (owner instanceof PhpClass && !((PhpClass)owner).isAnonymous()) return true;
    if (owner instanceof PhpNamespace) return true;

    return false;
  }

  @Override
  public void collectSlowLineMarkers(final @NotNull List<? extends PsiElement> elements,
                                     final @NotNull Collection<? super LineMarkerInfo<?>> result) {
    // Each named element is checked in both directions, so one method can carry both an
    // "overrides" and an "overridden" marker.
    for (PsiElement element : elements) {
      if (element instanceof PhpNamedElement) {
        findChildren((PhpNamedElement)element, result);
        findParents((PhpNamedElement)element, result);
      }
    }
  }

  /**
   * Opens a chooser listing the marker's targets when the gutter icon is clicked. Smart pointers
   * are created once, at marker creation.
   */
  public static class PhpGutterIconNavigationHandler implements GutterIconNavigationHandler<PsiElement> {

    private final Collection<? extends SmartPsiElementPointer<? extends PhpNamedElement>> myList;
    @Nls
    private final String myTitle;
    @Nls
    private final String myPinTitle;

    PhpGutterIconNavigationHandler(Collection<? extends PhpNamedElement> list, @Nls String title, @Nls String pinTitle,
                                   Project project) {
      SmartPointerManager m = SmartPointerManager.getInstance(project);
      myList = StreamEx.of(list).map(m::createSmartPsiElementPointer).toList();
      myTitle = title;
      myPinTitle = pinTitle;
    }

    @Override
    public void navigate(MouseEvent e, final PsiElement ignored) {
      // Targets that no longer resolve are dropped, so the chooser may list fewer entries than the
      // tooltip count suggested.
      NavigatablePsiElement[] na = StreamEx.of(myList).map(SmartPsiElementPointer::getElement).nonNull()
        .toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
      PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer renderer =
        new PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer(false);
      PsiElementListNavigator.openTargets(e, na, myTitle, myPinTitle, renderer);
    }
  }

  /**
   * HTML entities used to build the tooltip text. Using a non-breaking space keeps each tooltip
   * line from wrapping inside a phrase.
   */
  public static final String SPACE = "&nbsp;";
  public static final String BREAK = "<br>";
}
