package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.deadcode.coreDeclaration.PhpCoreHandler;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class of the reference graph. Its direct superclasses are linked when it is initialized, both ways. It keeps
 * what the dead-code analysis learns about implicit usages: magic methods used through instances, core methods
 * used through core functions (count(), isset()...), instances made by name, fields read as a whole.
 */
public class PhpRefClassImpl extends PhpRefElementImpl implements PhpRefClass {
  /**
   * Each constant is one bit of the element's flag word, read and written through checkFlag and
   * setFlag.
   */
  private static final int CONSTRUCTOR_IMPLICITLY_USED = 0x10000;
  private static final int TEST_CLASS = 0x20000;
  /**
   * Marks TEST_CLASS as valid. Without it, a class found not to be a test could not be told apart
   * from one not checked yet.
   */
  private static final int TEST_CLASS_COMPUTED = 0x40000;

  private final Set<PhpRefClass> mySuperClasses = new LinkedHashSet<>();
  private final Set<PhpRefClass> mySubClasses = new LinkedHashSet<>();
  private int myMagicMethodsReferenced;
  private int myCoreMethodsReferenced;
  /**
   * -1 means not computed yet. A computed value is the OR of the core declaration hashes of the
   * class and all its superclasses.
   */
  private int myCoreInterfaces = -1;

  public PhpRefClassImpl(@NotNull PhpClass phpClass, @NotNull RefManager manager) {
    super(phpClass.getName(), phpClass, manager);
  }

  @Override
  public @Nullable PhpClass getPhpElement() {
    return getPhpElement(PhpClass.class);
  }

  @Override
  protected synchronized void initialize() {
    super.initialize();
    PhpClass phpClass = getPhpElement();
    if (phpClass == null) return;
    // Traits are linked like superclasses, so a class counts as a subclass of every trait it uses.
    List<PhpClass> supers = new ArrayList<>(List.of(phpClass.getSupers()));
    supers.addAll(List.of(phpClass.getTraits()));
    for (PhpClass superClass : supers) {
      RefElement refSuper = PhpRefUtil.getReferenceEx(superClass, getRefManager());
      // A class is never linked as its own superclass, so it never becomes its own subclass. Links
      // are made on both sides so that referenceRemoved can undo both.
      if (refSuper instanceof PhpRefClassImpl && refSuper != this) {
        addSuperClass((PhpRefClassImpl)refSuper);
        ((PhpRefClassImpl)refSuper).addSubClass(this);
      }
    }
  }

  private synchronized void addSuperClass(@NotNull PhpRefClass refClass) {
    mySuperClasses.add(refClass);
  }

  private synchronized void addSubClass(@NotNull PhpRefClass refClass) {
    mySubClasses.add(refClass);
  }

  @Override
  public synchronized @NotNull Set<PhpRefClass> getSuperClasses() {
    // Returns a copy, so callers can iterate while other threads add links under the lock.
    return new LinkedHashSet<>(mySuperClasses);
  }

  @Override
  public synchronized @NotNull Set<PhpRefClass> getSubClasses() {
    return new LinkedHashSet<>(mySubClasses);
  }

  @Override
  public @NotNull String getExternalName() {
    PhpClass phpClass = getPhpElement();
    return phpClass != null ? phpClass.getFQN() : getName();
  }

  @Override
  public @NotNull String getQualifiedName() {
    return getExternalName();
  }

  @Override
  public boolean isTest() {
    // The answer is cached in the flags after the first call. Two threads calling first at the
    // same time may both compute it, with the same result. The PSI is read inside a read action.
    if (!checkFlag(TEST_CLASS_COMPUTED)) {
      PhpClass phpClass = getPhpElement();
      setFlag(phpClass != null && ReadAction.compute(() -> PhpUnitUtil.isTestClass(phpClass)), TEST_CLASS);
      setFlag(true, TEST_CLASS_COMPUTED);
    }
    return checkFlag(TEST_CLASS);
  }

  @Override
  public boolean isAnonymous() {
    PhpClass phpClass = getPhpElement();
    return phpClass != null && phpClass.isAnonymous();
  }

  private @Nullable PhpRefMethod toRefMethod(@Nullable Method method) {
    RefElement refMethod = method != null ? PhpRefUtil.getReferenceEx(method, getRefManager()) : null;
    return refMethod instanceof PhpRefMethod ? (PhpRefMethod)refMethod : null;
  }

  @Override
  public @Nullable PhpRefMethod getConstructor() {
    PhpClass phpClass = getPhpElement();
    return phpClass != null ? toRefMethod(phpClass.getConstructor()) : null;
  }

  /** The constructor the class declares itself, or null. */
  public @Nullable PhpRefMethod getOwnConstructor() {
    PhpClass phpClass = getPhpElement();
    return phpClass != null ? toRefMethod(phpClass.getOwnConstructor()) : null;
  }

  /** The methods the class declares itself. */
  public @NotNull StreamEx<PhpRefMethodImpl> getOwnMethods() {
    PhpClass phpClass = getPhpElement();
    if (phpClass == null) return StreamEx.empty();
    return StreamEx.of(phpClass.getOwnMethods())
      .map(method -> PhpRefUtil.getReferenceEx(method, getRefManager()))
      .select(PhpRefMethodImpl.class);
  }

  /** The fields and class constants the class declares itself. */
  public @NotNull StreamEx<PhpRefFieldImpl> getOwnFields() {
    PhpClass phpClass = getPhpElement();
    if (phpClass == null) return StreamEx.empty();
    return StreamEx.of(phpClass.getOwnFields())
      .map(field -> PhpRefUtil.getReferenceEx(field, getRefManager()))
      .select(PhpRefFieldImpl.class);
  }

  @Override
  public boolean isWithDuplicates() {
    PhpClass phpClass = getPhpElement();
    // More than one class under this fully qualified name means the class is declared more than
    // once.
    return phpClass != null && PhpIndex.getInstance(phpClass.getProject()).getAnyByFQN(phpClass.getFQN()).size() > 1;
  }

  @Override
  public @NotNull Collection<PhpRefClass> getDuplicates() {
    PhpClass phpClass = getPhpElement();
    if (phpClass == null) return Collections.emptyList();
    // The list includes this class itself.
    return StreamEx.of(PhpIndex.getInstance(phpClass.getProject()).getAnyByFQN(phpClass.getFQN()))
      .map(duplicate -> PhpRefUtil.getReferenceEx(duplicate, getRefManager()))
      .select(PhpRefClass.class)
      .toList();
  }

  @Override
  public boolean isConstructorImplicitlyUsed() {
    return checkFlag(CONSTRUCTOR_IMPLICITLY_USED);
  }

  public void setConstructorImplicitlyUsed() {
    setFlag(true, CONSTRUCTOR_IMPLICITLY_USED);
  }

  @Override
  public boolean isWithImplicitConstructor() {
    PhpClass phpClass = getPhpElement();
    // Also true when the PSI is gone.
    return phpClass == null || phpClass.getConstructor() == null;
  }

  @Override
  public boolean isFieldsImplicitlyUsed() {
    return PhpCoreHandler.isMethodUsed(PhpCoreHandler.FIELDS_IMPLICITLY_USAGE_HASH, getCoreMethodsReferencedFlag());
  }

  @Override
  public synchronized boolean isMagicMethodReferenced(int magicMethodsHash) {
    // The hash may combine several methods, so any one of them being referenced is enough.
    return (myMagicMethodsReferenced & magicMethodsHash) != 0;
  }

  @Override
  public synchronized void setMagicMethodReferenced(int magicMethodsHash) {
    myMagicMethodsReferenced |= magicMethodsHash;
  }

  /** The core interfaces (by hash) that the class or one of its superclasses is, computed once. */
  @Override
  public boolean isCoreInterfacesImplemented(int coreInterfacesHash) {
    // The cached value is read under the lock, but the traversal runs outside it, because
    // getSuperClasses takes the lock of each class it visits. Two threads may both compute; they
    // store the same value.
    int coreInterfaces;
    synchronized (this) {
      coreInterfaces = myCoreInterfaces;
    }
    if (coreInterfaces < 0) {
      coreInterfaces = 0;
      Set<PhpRefClass> visited = new HashSet<>();
      List<PhpRefClass> queue = new ArrayList<>(List.of(this));
      while (!queue.isEmpty()) {
        // Taking from the end makes the walk depth-first with cheap removal. The order does not
        // matter because the hashes are ORed. The visited set stops repeated ancestors and cycles.
        // For example, with A extends B implements Countable, the value is hash(A) | hash(B) |
        // hash(Countable).
        PhpRefClass refClass = queue.remove(queue.size() - 1);
        if (!visited.add(refClass)) continue;
        coreInterfaces |= PhpCoreHandler.getCoreDeclarationHash(refClass);
        queue.addAll(refClass.getSuperClasses());
      }
      synchronized (this) {
        myCoreInterfaces = coreInterfaces;
      }
    }
    return (coreInterfaces & coreInterfacesHash) != 0;
  }

  @Override
  public synchronized int getCoreMethodsReferencedFlag() {
    return myCoreMethodsReferenced;
  }

  @Override
  public synchronized void setCoreMethodReferenced(int coreMethodsHash) {
    myCoreMethodsReferenced |= coreMethodsHash;
  }

  /** A class named by a string or by "X::class" may be instantiated by name. */
  @Override
  protected void markReferenced(RefElementImpl refFrom, PsiElement psiFrom, PsiElement psiWhat, boolean forWriting, boolean forReading,
                                PhpPsiElement expressionFrom) {
    // && binds tighter than ||, so the name check applies only to ClassConstantReference. "class"
    // is matched without case, as in PHP, so "Foo::CLASS" counts too.
    if (psiFrom instanceof StringLiteralExpression ||
        psiFrom instanceof ClassConstantReference && "class".equalsIgnoreCase(((ClassConstantReference)psiFrom).getName())) {
      setConstructorImplicitlyUsed();
    }
    super.markReferenced(refFrom, psiFrom, psiWhat, forWriting, forReading, expressionFrom);
  }

  @Override
  public void buildReferences() {
    super.buildReferences();
    PhpClass phpClass = getPhpElement();
    if (phpClass == null) return;
    // the class uses what it extends, implements and uses as traits
    for (PhpRefClass refSuper : getSuperClasses()) {
      addOutReference(refSuper);
      if (refSuper instanceof PhpRefElementImpl) {
        ((PhpRefElementImpl)refSuper).addInReference(this);
      }
    }
  }

  @Override
  public void referenceRemoved() {
    super.referenceRemoved();
    // Unlinks both directions. The other node's set is changed under that node's lock, the same
    // lock its add methods take.
    for (PhpRefClass refSuper : getSuperClasses()) {
      if (refSuper instanceof PhpRefClassImpl) {
        synchronized (refSuper) {
          ((PhpRefClassImpl)refSuper).mySubClasses.remove(this);
        }
      }
    }
    for (PhpRefClass refSub : getSubClasses()) {
      if (refSub instanceof PhpRefClassImpl) {
        synchronized (refSub) {
          ((PhpRefClassImpl)refSub).mySuperClasses.remove(this);
        }
      }
    }
  }

  @Override
  public void accept(@NotNull RefVisitor visitor) {
    if (visitor instanceof PhpRefVisitor) {
      // The PHP visitor runs inside a read action because it reads PSI.
      ReadAction.run(() -> ((PhpRefVisitor)visitor).visitRefClass(this));
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Records what the class's own kind says about implicit usages before the graph is traversed: test classes are
   * instantiated by the test framework when test entries are on. Classes named by strings or "::class" were already
   * marked while the references were built, whether or not the whole project was traversed.
   */
  public static void acceptImplicitlyUsagesInfo(@NotNull PhpRefClassImpl refClass, boolean wasGraphFullyTraversed, boolean withTestEntries) {
    if (withTestEntries && refClass.isTest()) {
      refClass.setConstructorImplicitlyUsed();
    }
  }

  /** The class of the fully qualified name in the graph, or null. */
  public static @Nullable RefEntity classFromExternalName(@NotNull RefManagerImpl manager, @NotNull String fqName) {
    Collection<PhpClass> classes = PhpIndex.getInstance(manager.getProject()).getAnyByFQN(fqName);
    // When the name is declared more than once, the first class the index returns is used.
    return classes.isEmpty() ? null : PhpRefUtil.getReferenceEx(classes.iterator().next(), manager);
  }
}
