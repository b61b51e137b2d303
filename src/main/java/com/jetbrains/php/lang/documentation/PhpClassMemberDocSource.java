/*
 * Documents a class member by picking a delegate source from the member's kind when constructed.
 * Most content queries are forwarded unchanged to that delegate. The title is the delegate's title
 * with modifier words prepended from doc tags. Package and subpackage come from the containing
 * class. For methods, extra sections name the first overridden and the first implemented super
 * method found in the hierarchy.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassMemberDocSource extends PhpNamedElementDocSource {
    private final PhpClassMember myMember;
    private final PhpDocSource mySourceDelegate;

    public PhpClassMemberDocSource(PhpClassMember member) {
        super(member);
        myMember = member;

        if (member instanceof Method) {
            mySourceDelegate = new PhpFunctionDocSource((Method)member);
        }
        else if (member instanceof Field) {
            // A field is documented through its parent declaration list, which owns the
            // attributes, so attributes written on the declaration appear in the title.
            mySourceDelegate = new PhpAttributesOwnerElementDocSource(member, ((Field)member).getParentList());
        }
        else {
            mySourceDelegate = new PhpDefaultDocSource(member);
        }
    }

    @Override
    public @Nullable PhpDocComment getDocComment() {
        return mySourceDelegate.getDocComment();
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        String title = mySourceDelegate.getTitle();

        // Modifier tags are read from the member's own doc comment, not from the delegate's.
        final PhpDocComment docComment = myMember.getDocComment();
        // Each call prepends, so later matches end up leftmost. For example, "function f()" with
        // @abstract and @static becomes "abstract function f()" and then "static abstract function
        // f()".
        title = addSuffix(docComment, "abstract", null, title);
        title = addSuffix(docComment, "final", null, title);
        title = addSuffix(docComment, "static", null, title);
        // @staticvar also yields "static", but the contains check skips it when a previous step or
        // the declaration already has the word.
        title = addSuffix(docComment, "static", "staticvar", title);
        return title;
    }

    /**
     * Despite its name, this puts the word in front of the declaration. It only does so when the
     * tag is present and the word does not already occur anywhere in the declaration. The check is
     * a plain substring test, so "finalize" in a title counts as "final".
     */
    private static String addSuffix(final PhpDocComment docComment, final String suffix, final @Nullable String tag, final String declaration) {
        String docTag = "@" + (tag == null ? suffix : tag);
        if (docComment != null && PhpDocUtil.hasDocTagWithName(docComment, docTag) && !declaration.contains(suffix)) {
            return  suffix + " " + declaration;
        }
        return declaration;
    }

    @Override
    public @NotNull String getDescription() {
        return mySourceDelegate.getDescription();
    }

    @Override
    public String getParameters() {
        return mySourceDelegate.getParameters();
    }

    @Override
    public String getReturnType() {
        return mySourceDelegate.getReturnType();
    }

    @Override
    public String getReturnDescription() {
        return mySourceDelegate.getReturnDescription();
    }

    @Override
    public String getSince() {
        return mySourceDelegate.getSince();
    }

    @Override
    public String getUses() {
        return mySourceDelegate.getUses();
    }

    @Override
    public String getLinks() {
        return mySourceDelegate.getLinks();
    }

    @Override
    public String getSeeItems() {
        return mySourceDelegate.getSeeItems();
    }

    @Override
    public String getVersion() {
        return mySourceDelegate.getVersion();
    }

    @Override
    public String getThrows() {
        return mySourceDelegate.getThrows();
    }

    @Override
    public String getNamespace() {
        // Members report no namespace of their own.
        return null;
    }

    @Override
    public String getPackage() {
        // A fresh class source is built so the member shows the containing class's @package.
        // Members outside a class get null.
        PhpClass phpClass = myMember.getContainingClass();
        if (phpClass != null) {
            PhpDocSource classSource = new PhpClassDocSource(phpClass);
            return classSource.getPackage();
        }
        return null;
    }

    @Override
    public String getSubpackage() {
        PhpClass phpClass = myMember.getContainingClass();
        if (phpClass != null) {
            PhpDocSource classSource = new PhpClassDocSource(phpClass);
            return classSource.getSubpackage();
        }
        return null;
    }

    @Override
    public String getDeclaredIn() {
        PhpClass phpClass = myMember.getContainingClass();
        if (phpClass != null) {
            StringBuilder buffer = new StringBuilder();
            // The link target is the class FQN, with no namespace passed.
            appendLink(buffer, phpClass.getFQN(), null);
            return buffer.toString();
        }
        return null;
    }

    @Override
    public @NotNull Collection<PhpDocSection> getCustomSections() {
        // Only methods get Overrides/Implements sections; other members keep the inherited
        // sections.
        if (!(myElement instanceof Method)) return super.getCustomSections();

        Ref<PhpClassMember> overriddenMember = new Ref<>();
        Ref<PhpClassMember> implementedMember = new Ref<>();

        // Super methods from interfaces fill the implemented slot, and all others fill the
        // overridden slot; only the first of each is kept. Returning false stops the walk once
        // both slots are filled.
        PhpClassHierarchyUtils.processSuperMethods((Method)myElement, (classMember, subClass, baseClass) -> {
            PhpClass containingClass = classMember.getContainingClass();
            if (containingClass != null) {
                if (containingClass.isInterface()) {
                    if (implementedMember.isNull()) {
                        implementedMember.set(classMember);
                    }
                } else {
                    if (overriddenMember.isNull()) {
                        overriddenMember.set(classMember);
                    }
                }
            }
            return overriddenMember.isNull() || implementedMember.isNull();
        });

        // Overrides is added before Implements, and either may be absent, giving zero to two
        // sections.
        final Collection<PhpDocSection> result = new SmartList<>();

        if (!overriddenMember.isNull()) {
            result.add(new PhpDocSection("Overrides", getMessageWithLink(overriddenMember.get())));
        }
        if (!implementedMember.isNull()) {
            result.add(new PhpDocSection("Implements", getMessageWithLink(implementedMember.get())));
        }

        return result;
    }

    private static String getMessageWithLink(PhpClassMember member) {
        final StringBuilder sb = new StringBuilder();
        appendLink(sb, member);
        return sb.toString();
    }

    /**
     * Member FQNs use a dot before the member name. For example, "\A\B.m" is shown as "\A\B::m".
     */
    public static void appendLink(StringBuilder buf, PhpClassMember classMember) {
        appendLink(buf, classMember.getFQN().replace(".", "::"), classMember.getNamespaceName());
    }
}
