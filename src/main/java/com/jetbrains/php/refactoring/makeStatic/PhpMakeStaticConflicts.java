/*
 * Collects the problems that stop a PHP method from being safely made static, into the inherited
 * myConflicts multimap. Each problem is keyed by the PSI element at fault and carries a message
 * from PhpBundle. The checks cover overriding methods, settings that leave the object or its
 * fields unavailable, call sites that cannot reach the passed fields, and references inside the
 * method body and its doc comment. Each check adds to the same map, so callers may run any subset
 * of them in any order before reading the conflicts.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpMemberDocVisitor;
import com.jetbrains.php.refactoring.move.member.PhpAbstractMemberConflicts;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpMakeStaticConflicts extends PhpAbstractMemberConflicts {
    /**
     * Used only to describe the method in the "object is needed" messages of checkSettings.
     */
    final Method myMethod;

    public PhpMakeStaticConflicts(Method method) {
        this.myMethod = method;
    }

    public void checkOverriding(Method method) {
        // A Ref holder is needed because the lambda below cannot assign a local variable; it
        // starts as false.
        final Ref<Boolean> ans = new Ref();
        ans.set(false);
        PhpClassHierarchyUtils.processOverridingMethods(method, (classMember, subClass, baseClass) -> {
            ans.set(true);
            // Returning false stops the walk at the first overriding method, since a single one is
            // enough to report.
            return false;
        });
        if (ans.get()) {
            String functionText = PhpFunctionCodeGenerator.CALL.generate(method);
            this.myConflicts.putValue(method, PhpBundle.message("refactoring.make.method.static.method.is.overridden", functionText));
        }
    }

    public void checkSettings(PhpMakeStaticSettings settings) {
        // If the object is needed but not passed, each dynamic call and each $this variable in the
        // data becomes its own conflict.
        if (settings.isObjectNeeded() && !settings.isPassedByObject()) {
            List<MemberReference> calls = settings.getCalls();

            for (MemberReference it : calls) {
                this.myConflicts.putValue(it, PhpBundle.message("refactoring.make.method.static.dynamic.method.call.found", new Object[]{it.getText()}));
            }

            for (Variable it : settings.getData().getVariables()) {
                this.myConflicts.putValue(it, PhpBundle.message("refactoring.make.method.static.this.found"));
            }
        }

        if (!settings.isPassedByObject()) {
            for (PhpMakeStaticParameterInfo info : settings.getData().getParameterInfo()) {
                // A field's references are reported when fields are not passed at all, or when
                // this field is not one chosen to be passed as a parameter.
                if (!settings.isPassedByFields() || !info.passAsParameter) {
                    for (FieldReference on : info.fieldReferences) {
                        this.myConflicts.putValue(on, PhpBundle.message("refactoring.make.method.static.object.is.needed", new Object[]{RefactoringUIUtil.getDescription(this.myMethod, false), info.getName()}));
                    }
                }
            }
        }

    }

    public void checkUsagesForConflicts(UsageInfo @NotNull [] usages, PhpMakeStaticSettings settings) {
        for (UsageInfo it : usages) {
            PsiElement usageElement = it.getElement();
            if (usageElement instanceof MemberReference) {
                MemberReference memberReference = (MemberReference) usageElement;
                // The nearest enclosing method of the call site; calls made from a static method
                // are reported.
                Method usingMethod = (Method) PhpPsiUtil.getParentByCondition(memberReference, Method.INSTANCEOF);
                if (usingMethod != null && usingMethod.isStatic()) {
                    this.myConflicts.putValue(memberReference, PhpBundle.message("refactoring.make.method.static.method.calls.found.in.static.context"));
                }

                if (settings.isPassedByFields()) {
                    for (PhpMakeStaticParameterInfo pinfo : settings.getSelectedParameterInfos()) {
                        if (pinfo.passAsParameter) {
                            // May be null, which changes the outcome of the checks below.
                            PhpClass containingClass = settings.getMethod().getContainingClass();
                            if (pinfo.field.getModifier().isPrivate()) {
                                PhpClass clazz = PhpPsiUtil.getParentByCondition(memberReference, PhpClass.INSTANCEOF);
                                // The call site's class must be the declaring class. A call
                                // outside any class gives null, which differs unless
                                // containingClass is also null.
                                if (clazz != containingClass) {
                                    this.myConflicts.putValue(pinfo.field, PhpBundle.message("refactoring.make.method.static.private.field.is.not.accessible", RefactoringUIUtil.getDescription(pinfo.field, false)));
                                }
                            }

                            if (pinfo.field.getModifier().isProtected()) {
                                PhpClass clazz = PhpPsiUtil.getParentByCondition(memberReference, PhpClass.INSTANCEOF);
                                // Reported when the call is outside any class, or when
                                // containingClass is known and is neither the call site's class
                                // nor a superclass of it per isSuperClass. For example, a call in
                                // an unrelated class B of a field of A gives a conflict. A null
                                // containingClass with a call inside some class gives none.
                                if (clazz == null
                                        || containingClass != null
                                        && !PhpClassHierarchyUtils.isSuperClass(containingClass, clazz, true)
                                        && containingClass != clazz) {
                                    this.myConflicts.putValue(pinfo.field, PhpBundle.message("refactoring.make.method.static.protected.field.is.not.accessible", RefactoringUIUtil.getDescription(pinfo.field, false)));
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public void checkInternalReferences(Method method, PhpMakeStaticSettings settings) {
        PhpDocComment comment = method.getDocComment();
        // The doc comment is checked separately, with conflicts written into the same map.
        if (comment != null) {
            comment.accept(new PhpMemberDocVisitor(this.myConflicts));
        }

        method.accept(new PhpRecursiveElementVisitor() {
            public void visitPhpFieldReference(@NotNull FieldReference fieldReference) {
                // Field writes are flagged only when the object itself is not passed in.
                if (!settings.isPassedByObject() && fieldReference.isWriteAccess()) {
                    PhpMakeStaticConflicts.this.getConflicts().putValue(fieldReference, PhpBundle.message("refactoring.make.method.static.writeAccess", fieldReference.getText()));
                }

                // Field, constant and method references all pass through processMemberReference;
                // each visit calls super so that nested references are still reached.
                PhpMakeStaticConflicts.this.processMemberReference(fieldReference);
                super.visitPhpFieldReference(fieldReference);
            }

            public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
                PhpMakeStaticConflicts.this.processMemberReference(constantReference);
                super.visitPhpClassConstantReference(constantReference);
            }

            public void visitPhpClassReference(ClassReference constantReference) {
                // Class references use processClassReference inherited from the base class.
                PhpMakeStaticConflicts.this.processClassReference(constantReference);
                super.visitPhpClassReference(constantReference);
            }


            public void visitPhpMethodReference(MethodReference reference) {
                PhpMakeStaticConflicts.this.processMemberReference(reference);
                super.visitPhpMethodReference(reference);
            }
        });
    }

    private void processMemberReference(@NotNull MemberReference reference) {
        PsiElement resolvedMember = reference.resolve();
        PsiElement lastChild = reference.getLastChild();
        // Matches an unresolved reference ending in the class keyword, such as static::class,
        // which depends on late static binding.
        if (resolvedMember == null && PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.kwCLASS)) {
            PsiElement firstChild = PhpPsiUtil.getChildOfType(reference, PhpTokenTypes.kwSTATIC);
            // The isEmpty check adds the message only once per static token, even if visited
            // again.
            if (firstChild != null && this.getConflicts().get(firstChild).isEmpty()) {
                this.getConflicts().putValue(firstChild, PhpBundle.message("refactoring.move.members.late.static.binding.detected", reference.getText(), RefactoringUIUtil.getDescription(reference, true)));
            }
        }

    }
}
