/*
 * Tracks which PHP reference elements count as entry points for an inspection run. There are three
 * kinds: temporary entries held as ref elements, persistent entries held as smart pointers keyed
 * by name, and class or member patterns. resolveEntryPoints runs its body once per myResolved
 * flag: it clears temporary state, resolves the persistent pointers and pattern matches against a
 * RefManager, and flags the results as permanent entries. Marking a class or a non-static method
 * also marks the containing class and its constructor. A persistent add goes into both the pointer
 * map and the pattern set, and is forwarded to the project EntryPointsManager when that is a
 * different object. State is saved as an XML element holding entry_point, pattern and
 * suppressed_annotations children.
 */
package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.ex.EntryPointsManager;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.SmartRefElementPointer;
import com.intellij.codeInspection.reference.SmartRefElementPointerImpl;
import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElementImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import one.util.streamex.StreamEx;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "PhpEntryPointsManager"
)
public class PhpEntryPointsManagerImpl extends PhpEntryPointsManager implements PersistentStateComponent<Element> {
  /**
   * Allowed TYPE attribute values when loading; convert drops saved entries of any other type.
   */
  @NotNull private static final Set<String> REF_ELEMENT_NAMES = ContainerUtil.newHashSet("phpField", "phpMethod", "phpClass", "phpFunction", "phpNamespace", "phpConst");
  /**
   * Used both as the wrapper element name and as the name of each child entry that convert reads
   * inside it.
   */
  @NotNull @NonNls private static final String ENTRY_POINTS_ELEMENT = "entry_point";
  @NotNull @NonNls private static final String ENTRY_POINT_ATTR = "entry_point";
  @NotNull @NonNls private static final String ENTRY_POINT_PATTERN_ELEMENT = "pattern";
  /**
   * Each suppressed annotation is saved as its own child element with this name, holding the
   * annotation as text.
   */
  private static final String SUPPRESSED_ANNOTATIONS = "suppressed_annotations";

  /**
   * Iteration in getEntryPoints and cleanup holds this set's own lock, as a synchronized set needs
   * for iteration.
   */
  @NotNull private final Set<RefElement> myTemporaryEntryPoints = Collections.synchronizedSet(new HashSet<>());
  /**
   * Insertion order is kept, so getState writes entries in the order they were added or loaded.
   */
  @NotNull private final Map<String, SmartRefElementPointer> myPersistentEntryPoints = new LinkedHashMap<>();
  /**
   * Duplicates are decided by ClassPattern.equals and hashCode, so two patterns with equal class
   * text and member count as one.
   */
  @NotNull private final Set<ClassPattern> myPatterns = new LinkedHashSet<>();
  /**
   * Set on the first resolveEntryPoints call; no method here sets it back to false, so later calls
   * do nothing.
   */
  protected boolean myResolved = false;
  private final Collection<String> mySuppressedAnnotations = new HashSet<>();

  @Override
  public void resolveEntryPoints(@NotNull final RefManager manager) {
    if (!myResolved) {
      myResolved = true;

      // Cleanup runs first, clearing temporary entry flags and freeing persistent references so
      // the pointers resolve fresh against this manager.
      cleanup();

      // Pointers that fail to resolve are skipped; resolved ones are flagged entry and permanent,
      // and PHP elements are also marked initialized and traversed.
      ReadAction.run(() -> StreamEx.of(myPersistentEntryPoints.values())
                                   .filter(entry -> entry.resolve(manager))
                                   .map(SmartRefElementPointer::getRefElement)
                                   .select(RefElement.class)
                                   .forEach(PhpEntryPointsManagerImpl::setPermanentEntryAndTraversed));
      // Pattern matches only get the entry and permanent flags, not the initialized or traversed
      // marks.
      getPatternEntryPoints(manager).forEach(PhpEntryPointsManagerImpl::setPermanentEntryPoint);
    }
  }

  /**
   * Looks up each pattern's class text as a phpClass reference. Only patterns whose text yields a
   * PhpRefClassImpl contribute; the rest are skipped.
   */
  @NotNull
  private Collection<RefElement> getPatternEntryPoints(@NotNull final RefManager manager) {
    final List<RefElement> entries = new ArrayList<>();
    for (final ClassPattern pattern : myPatterns) {
      final RefEntity patternRefElement = ReadAction.compute(() -> manager.getReference("phpClass", pattern.pattern));

      final PhpRefClassImpl refClass = ObjectUtils.tryCast(patternRefElement, PhpRefClassImpl.class);
      if (refClass == null) {
        continue;
      }

      refClass.setInitialized(true);

      // A class pattern contributes the class's own constructor, or the class itself when it has
      // none.
      if (pattern.isOfClassType()) {
        entries.add(ObjectUtils.notNull(refClass.getOwnConstructor(), refClass));
      }
      else {
        // For member patterns, own methods whose names match the member text, exactly or by
        // wildcard, are collected. Fields and inherited methods are not included.
        refClass.getOwnMethods()
                .filter(entity -> pattern.isAcceptedMethodName(entity.getName()))
                .forEach(entries::add);
      }
    }
    return entries;
  }

  /**
   * Removes the element from both stores and clears its entry flag. The permanent flag is not
   * cleared, so the check below still sees the earlier value, and the removal reaches the project
   * manager only for permanent, valid elements.
   */
  @Override
  public void removeEntryPoint(@NotNull RefElement anEntryPoint) {
    myTemporaryEntryPoints.remove(anEntryPoint);

    // The external name is computed inside a read action.
    ReadAction.run(() -> myPersistentEntryPoints.remove(anEntryPoint.getExternalName()));

    ((RefElementImpl)anEntryPoint).setEntry(false);

    if (anEntryPoint.isPermanentEntry() && anEntryPoint.isValid()) {
      doActionToProjectEntryPointsManager(anEntryPoint, entryPointsManager -> entryPointsManager.removeEntryPoint(anEntryPoint));
    }

    // Pattern removal runs last, so the element also stops matching through patterns on the next
    // resolve.
    removeClassPatterns(anEntryPoint);
  }

  /**
   * Removes patterns whose class text equals the containing class name; wildcard matching does not
   * apply to the class part here. For example, removing method foo of \A drops ("\A","foo") and
   * ("\A","f*"), and removing \A or its constructor drops ("\A",""). ("\*","foo") stays.
   */
  private void removeClassPatterns(@NotNull RefElement anEntryPoint) {
    final PhpRefClass aClass = PhpRefUtil.getContainingRefClass(anEntryPoint);
    if (aClass == null) {
      return;
    }

    final String classFqn = aClass.getQualifiedName();
    final String memberName = anEntryPoint.getName();
    // Iterates the live pattern set so that iterator.remove edits the stored patterns directly.
    for (final Iterator<ClassPattern> iterator = getPatterns().iterator(); iterator.hasNext(); ) {
      final ClassPattern classPattern = iterator.next();
      if (classPattern.matchesClassFqn(classFqn) &&
          ((classPattern.isOfClassType() && shouldParticipateInInitialization(anEntryPoint)) ||
           (anEntryPoint instanceof PhpRefMethod && classPattern.isAcceptedMemberName(memberName, true)) ||
           (anEntryPoint instanceof PhpRefField && classPattern.isAcceptedMemberName(memberName, false)))) {
        iterator.remove();
      }
    }
  }

  /**
   * Returns the live collection; loadState adds to it through this getter.
   */
  public Collection<String> getSuppressedAnnotations() {
    return mySuppressedAnnotations;
  }

  /**
   * Replaces the contents in place rather than swapping in the caller's list.
   */
  public void updateSuppressedAnnotations(List<String> data) {
    mySuppressedAnnotations.clear();
    mySuppressedAnnotations.addAll(data);
  }

  /**
   * True for the elements a class-type pattern stands for: a class and its constructor.
   */
  private static boolean shouldParticipateInInitialization(@NotNull RefElement refElement) {
    return refElement instanceof PhpRefClass || (refElement instanceof PhpRefMethod && ((PhpRefMethod)refElement).isConstructor());
  }

  @Override
  public void addEntryPoint(@NotNull RefElement newEntryPoint, boolean isPersistent) {
    // Rejects invalid elements, anonymous classes, and closures when persistence is requested;
    // closures may still be added as temporary entries.
    if (!newEntryPoint.isValid() || !canBeEntryPoint(newEntryPoint) || isPersistent && cannotPersist(newEntryPoint)) {
      return;
    }

    addNewEntryPoint(newEntryPoint, isPersistent);

    // This runs after the element is flagged. The recursive addEntryPoint calls for the class and
    // constructor then see them as entries and stop instead of looping.
    addEntryPointsForInitializers(newEntryPoint, isPersistent);
  }

  /**
   * A temporary entry only gets the entry flag; a persistent one gets a pattern and a pointer, and
   * addPersistentEntryPoint sets both flags.
   */
  private void addNewEntryPoint(@NotNull RefElement newEntryPoint, boolean isPersistent) {
    if (!isPersistent) {
      myTemporaryEntryPoints.add(newEntryPoint);
      ((RefElementImpl)newEntryPoint).setEntry(true);
    }
    else {
      addToClassPatterns(newEntryPoint);
      addPersistentEntryPoint(newEntryPoint);
    }
  }

  private static boolean canBeEntryPoint(@NotNull RefElement refElement) {
    return !(refElement instanceof PhpRefClass) || !((PhpRefClass)refElement).isAnonymous();
  }

  private static boolean cannotPersist(@NotNull RefElement refElement) {
    return refElement instanceof PhpRefFunction && ((PhpRefFunction)refElement).isClosure();
  }

  @Override
  public void addEntryPointsForInitializers(@NotNull RefElement refElement, boolean isPersistent) {
    if (!shouldMarkInitializers(refElement)) {
      return;
    }

    final PhpRefClass refClass = PhpRefUtil.getContainingRefClass(refElement);
    if (refClass == null) {
      return;
    }

    addEntryPointsForClassInitializers(refClass, isPersistent);
  }

  /**
   * Static methods are excluded, so marking one does not pull in its class or constructor.
   */
  private static boolean shouldMarkInitializers(@NotNull RefElement refElement) {
    //noinspection SimplifiableIfStatement
    return refElement instanceof PhpRefClass || (refElement instanceof PhpRefMethod && !((PhpRefMethod)refElement).isStatic());
  }

  /**
   * Example: adding method m of class C adds C, whose own initializer pass finds C already an
   * entry and adds the constructor. The constructor's pass then finds C and the constructor both
   * marked and stops.
   */
  private void addEntryPointsForClassInitializers(@NotNull PhpRefClass refClass, boolean isPersistent) {
    if (canBeEntryPoint(refClass) && !isEntryPoint(refClass, isPersistent)) {
      addEntryPoint(refClass, isPersistent);
    }
    final PhpRefMethod refConstructor = refClass.getConstructor();
    if (refConstructor != null && !isEntryPoint(refConstructor, isPersistent)) {
      addEntryPoint(refConstructor, isPersistent);
    }
  }

  /**
   * For a persistent request a merely temporary entry does not count, so it gets upgraded to
   * permanent.
   */
  private static boolean isEntryPoint(@NotNull RefElement refElement, boolean isPersistent) {
    return refElement.isEntry() && (!isPersistent || refElement.isPermanentEntry());
  }

  /**
   * A class yields a null member, which ClassPattern turns into "" and so a class-type pattern. A
   * class member yields a member pattern on the containing class's external name.
   */
  private void addToClassPatterns(@NotNull RefElement refElement) {
    final PhpRefClass refClass = PhpRefUtil.getContainingRefClass(refElement);
    if (refClass == null) {
      return;
    }

    final String memberName = refElement instanceof PhpRefClassMember ? refElement.getName() : null;
    final ClassPattern classPattern = new ClassPattern(refClass.getExternalName(), memberName);
    getPatterns().add(classPattern);
  }

  /**
   * Flags are set even when the name is already stored; the early return only avoids forwarding
   * the entry again and replacing the existing pointer.
   */
  protected void addPersistentEntryPoint(@NotNull RefElement newEntryPoint) {
    setPermanentEntryPoint(newEntryPoint);
    if (myPersistentEntryPoints.containsKey(newEntryPoint.getExternalName())) {
      return;
    }

    persistEntryPoints(newEntryPoint);
    final SmartRefElementPointerImpl entry = new SmartRefElementPointerImpl(newEntryPoint, true);
    myPersistentEntryPoints.put(entry.getFQName(), entry);
  }

  private void persistEntryPoints(@NotNull RefElement newEntryPoint) {
    doActionToProjectEntryPointsManager(newEntryPoint, manager -> manager.addEntryPoint(newEntryPoint, true));
  }

  /**
   * When this object is the project instance, the action is skipped, so a call never forwards to
   * itself.
   */
  private void doActionToProjectEntryPointsManager(@NotNull RefElement newEntryPoint, @NotNull Consumer<EntryPointsManager> action) {
    final EntryPointsManager entryPointsManager = EntryPointsManager.getProjectInstance(newEntryPoint.getRefManager().getProject());
    if (this != entryPointsManager) {
      action.consume(entryPointsManager);
    }
  }

  /**
   * The argument must be a PhpEntryPointsManagerImpl or the cast throws. Pointer objects are
   * shared, not copied, and same-named entries overwrite this manager's own.
   */
  public void addAllPersistentEntries(@NotNull PhpEntryPointsManager manager) {
    final PhpEntryPointsManagerImpl managerImpl = (PhpEntryPointsManagerImpl)manager;
    myPersistentEntryPoints.putAll(managerImpl.myPersistentEntryPoints);
    myPatterns.addAll(managerImpl.getPatterns());
  }

  /**
   * Persistent entries come first, followed by temporary ones; pointers with no resolved element
   * are left out by the select step.
   */
  @Override
  @NotNull
  public RefElement[] getEntryPoints(RefManager refManager) {
    synchronized (myTemporaryEntryPoints) {
      return StreamEx.of(myPersistentEntryPoints.values())
                     .map(SmartRefElementPointer::getRefElement)
                     .select(RefElement.class)
                     .append(myTemporaryEntryPoints)
                     .toArray(RefElement.class);
    }
  }

  /**
   * Pointers are kept but their references freed, so resolveEntryPoints can resolve them again
   * later.
   */
  public void cleanup() {
    synchronized (myTemporaryEntryPoints) {
      for (RefElement entryPoint : myTemporaryEntryPoints) {
        ((RefElementImpl)entryPoint).setEntry(false);
      }
      myTemporaryEntryPoints.clear();
    }

    myPersistentEntryPoints.values().forEach(SmartRefElementPointer::freeReference);
  }

  public void removePersistentEntryPoints() {
    myPersistentEntryPoints.clear();
  }

  public boolean isAddNonJavaEntries() {
    return false;
  }

  public void configureAnnotations() {}

  public boolean isEntryPoint(@NotNull PsiElement element) {
    return false;
  }

  public boolean isImplicitWrite(PsiElement element) {
    return false;
  }

  @Override
  public void dispose() {
    cleanup();
  }

  /**
   * Persistent entries are merged into the existing map, while patterns are replaced. Suppressed
   * annotations are added to the existing set, which drops duplicates.
   */
  @Override
  public void loadState(@NotNull final Element element) {
    final Element entryPointsElement = element.getChild(ENTRY_POINTS_ELEMENT);
    if (entryPointsElement != null) {
      convert(entryPointsElement, myPersistentEntryPoints);
    }

    getPatterns().clear();
    for (final Element pattern : element.getChildren(ENTRY_POINT_PATTERN_ELEMENT)) {
      final ClassPattern classPattern = new ClassPattern();
      XmlSerializer.deserializeInto(pattern, classPattern);
      getPatterns().add(classPattern);
    }
    for (final Element suppressedAnnotation : element.getChildren(SUPPRESSED_ANNOTATIONS)) {
      getSuppressedAnnotations().add(suppressedAnnotation.getText());
    }
  }

  /**
   * Output order is the entry_point wrapper (only when entries exist), then one pattern element
   * per pattern, then one element per suppressed annotation. Null results from pattern
   * serialization are dropped.
   */
  @Override
  public Element getState() {
    final Element element = new Element("state");
    writeExternal(element, myPersistentEntryPoints);

    for (Element e : ContainerUtil.mapNotNull(getPatterns(), XmlSerializer::serialize)) {
      element.addContent(e);
    }
    for (String suppressedAnnotation : getSuppressedAnnotations()) {
      Element e = new Element(SUPPRESSED_ANNOTATIONS);
      e.setText(suppressedAnnotation);
      element.addContent(e);
    }

    return element;
  }

  @NotNull
  public Set<ClassPattern> getPatterns() {
    return myPatterns;
  }

  /**
   * Each pattern is copied by its copy constructor, so edits to the list do not touch the stored
   * patterns; cached regexps are rebuilt lazily on the copies.
   */
  @NotNull
  public List<ClassPattern> getModifiablePatterns() {
    return new ArrayList<>(ContainerUtil.map(myPatterns, ClassPattern::new));
  }

  public void updatePatterns(@NotNull final Collection<ClassPattern> patterns) {
    myPatterns.clear();
    myPatterns.addAll(patterns);
  }

  /**
   * Example: the pattern ("\App\*Controller", "action*") accepts method actionIndex of a class
   * with FQN \App\UserController, through the class regexp and the case-insensitive method regexp.
   */
  @Override
  public boolean isAcceptedByPattern(@NotNull PsiElement element) {
    final Set<ClassPattern> patterns = getPatterns();
    return !patterns.isEmpty() && (
      element instanceof PhpClass && isAcceptedByClassPattern((PhpClass)element, patterns) ||
      element instanceof PhpClassMember && isAcceptedByMemberPattern((PhpClassMember)element, patterns)
    );
  }

  private static boolean isAcceptedByClassPattern(@NotNull PhpClass phpClass, @NotNull Collection<ClassPattern> patterns) {
    final String classFqn = phpClass.getFQN();
    return ContainerUtil.exists(patterns, pattern -> pattern.isOfClassType() && pattern.isAcceptedClass(classFqn));
  }

  /**
   * A member with no containing class is never accepted. Methods are checked against method names
   * and other members against field names.
   */
  private static boolean isAcceptedByMemberPattern(@NotNull PhpClassMember member, @NotNull Collection<ClassPattern> patterns) {
    final PhpClass containingClass = member.getContainingClass();
    if (containingClass == null) {
      return false;
    }

    final String classFqn = containingClass.getFQN();
    final String memberName = member.getName();
    return ContainerUtil.exists(patterns, pattern -> !pattern.isOfClassType() &&
                                                     pattern.isAcceptedMember(classFqn, memberName, member instanceof Method));
  }

  private static void setPermanentEntryAndTraversed(@NotNull final RefElement refElement) {
    setPermanentEntryPoint(refElement);
    if (refElement instanceof PhpRefElementImpl) {
      ((PhpRefElementImpl)refElement).setInitialized(true);
      ((PhpRefElementImpl)refElement).setTraversed();
    }
  }

  private static void setPermanentEntryPoint(@NotNull RefElement refElement) {
    ((RefElementImpl)refElement).setEntry(true);
    ((RefElementImpl)refElement).setPermanentEntry(true);
  }

  /**
   * Reads the entry_point children of the wrapper, each with FQNAME and TYPE attributes. Entries
   * with an empty name or an unlisted type are skipped, and a later entry with the same name
   * replaces an earlier one.
   */
  static void convert(@NotNull Element element, @NotNull Map<? super String, ? super SmartRefElementPointer> persistentEntryPoints) {
    for (Element entryElement : element.getChildren()) {
      if (ENTRY_POINTS_ELEMENT.equals(entryElement.getName())) {
        final String fqName = entryElement.getAttributeValue("FQNAME");
        final String type = entryElement.getAttributeValue("TYPE");
        if (StringUtil.isNotEmpty(fqName) && REF_ELEMENT_NAMES.contains(type)) {
          persistentEntryPoints.put(fqName, new SmartRefElementPointerImpl(type, fqName));
        }
      }
    }
  }

  /**
   * Writes nothing when the map is empty. Pointers not flagged persistent are left out of the
   * wrapper.
   */
  static void writeExternal(@NotNull Element element, @NotNull Map<String, SmartRefElementPointer> persistentEntryPoints) {
    if (!persistentEntryPoints.isEmpty()) {
      final Element entryPointsElement = new Element(ENTRY_POINTS_ELEMENT);
      StreamEx.of(persistentEntryPoints.values())
              .filter(SmartRefElementPointer::isPersistent)
              .forEach(entryPoint -> entryPoint.writeExternal(entryPointsElement));

      element.addContent(entryPointsElement);
    }
  }

  /**
   * pattern holds a class FQN, possibly with * wildcards; an empty member makes this a class
   * pattern, otherwise member is a method or field name, possibly with wildcards. The compiled
   * regexps are cached lazily and are not serialized.
   */
  @Tag(ENTRY_POINT_PATTERN_ELEMENT)
  public static class ClassPattern {
    @Attribute("value") @NotNull @NlsSafe
    public String pattern = "";

    @Attribute("member") @NotNull
    public String member = "";

    @Nullable
    private Pattern regexp;

    @Nullable
    private Pattern methodRegexp;

    @Nullable
    private Pattern fieldRegexp;

    public ClassPattern() {}

    public ClassPattern(@NotNull final ClassPattern classPattern) {
      this(classPattern.pattern, classPattern.member);
    }

    public ClassPattern(@NotNull String classFqn) {
      this(classFqn, "");
    }

    public ClassPattern(@NotNull String classFqn, @Nullable String memberName) {
      pattern = classFqn;
      member = StringUtil.notNullize(memberName);
    }

    /**
     * The class part is compared by PHP class-name equality; the member is compared exactly,
     * including case.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      final ClassPattern classPattern = (ClassPattern)o;

      if (!matchesClassFqn(classPattern.pattern)) {
        return false;
      }

      //noinspection RedundantIfStatement
      if (!member.equals(classPattern.member)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Lowercasing the class text makes patterns that differ only in class-name case hash alike.
      int result = StringUtil.toLowerCase(pattern).hashCode();
      result = 31 * result + member.hashCode();
      return result;
    }

    @Nullable
    public Pattern getRegexp() {
      // Compiled only when the text contains "*"; otherwise it stays null and only exact name
      // comparison applies. A failed compile also leaves null, so compiling is tried again on the
      // next call.
      if (regexp == null && pattern.contains("*")) {
        regexp = createRegexp(pattern, true);
      }
      return regexp;
    }

    @Nullable
    public Pattern getMethodRegexp() {
      if (methodRegexp == null && member.contains("*")) {
        methodRegexp = createRegexp(member, true);
      }
      return methodRegexp;
    }

    @Nullable
    public Pattern getFieldRegexp() {
      // Unlike the method regexp, this one is compiled case-sensitively.
      if (fieldRegexp == null && member.contains("*")) {
        fieldRegexp = createRegexp(member, false);
      }
      return fieldRegexp;
    }

    /**
     * Backslashes are doubled so namespace separators match literally, and each * becomes .*; for
     * example get* becomes get.*, which matches() checks against the whole name.
     */
    @Nullable
    private static Pattern createRegexp(@NotNull String pattern, boolean insensitive) {
      final String replace = pattern.replace("\\", "\\\\").replace("*", ".*");
      try {
        int flags = insensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        return Pattern.compile(replace, flags);
      }
      catch (PatternSyntaxException e) {
        //Case: "ns\**" => "ns\\.*.*" bad symbols: "\"
        return null;
      }
    }

    private boolean isOfClassType() {
      return member.isEmpty();
    }

    private boolean isAcceptedClass(@NotNull final String fqn) {
      return matchesClassFqn(fqn) || matchesRegex(getRegexp(), fqn);
    }

    private boolean matchesClassFqn(@NotNull String fqn) {
      return PhpLangUtil.equalsClassNames(pattern, fqn);
    }

    /**
     * The member name is checked before the class, so the class regexp is only built for patterns
     * whose member name passes.
     */
    private boolean isAcceptedMember(@NotNull final String fqn, @NotNull final String name, final boolean isMethod) {
      return isAcceptedMemberName(name, isMethod) && isAcceptedClass(fqn);
    }

    private boolean isAcceptedMemberName(@NotNull final String name, final boolean isMethod) {
      return isMethod ? isAcceptedMethodName(name) : isAcceptedFieldName(name);
    }

    private boolean isAcceptedMethodName(@NotNull String name) {
      return PhpLangUtil.equalsMethodNames(member, name) || matchesRegex(getMethodRegexp(), name);
    }

    private boolean isAcceptedFieldName(@NotNull final String name) {
      return PhpLangUtil.equalsFieldNames(member, name) || matchesRegex(getFieldRegexp(), name);
    }

    /**
     * A null pattern, meaning no wildcard or a failed compile, never matches.
     */
    private static boolean matchesRegex(@Nullable Pattern pattern, @NotNull final String input) {
      try {
        return pattern != null && pattern.matcher(input).matches();
      }
      catch (PatternSyntaxException ignored) {
        return false;
      }
    }
  }
}
