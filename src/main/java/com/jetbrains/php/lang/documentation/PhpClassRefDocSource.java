/*
 * Documents a class reference by resolving it once, at construction, and forwarding most queries
 * to a source built for the resolved target. Queries not overridden here, such as getThrows,
 * getNamespace and getDocComment, keep the default behaviour on the reference itself. Declared-in
 * is always null, whatever the target.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpClassRefDocSource extends PhpDefaultDocSource {

    private final ClassReference myClassRef;
    /**
     * Not final because resolveDelegate assigns it; the constructor calls that exactly once, so it
     * is never null afterwards.
     */
    private PhpDocSource myDelegate;

    public PhpClassRefDocSource(ClassReference classRef) {
        super(classRef);
        myClassRef = classRef;

        resolveDelegate();
    }

    /**
     * Only the first resolve result is considered. A class gets a class source and a method gets a
     * function source. Any other kind of result, or no result at all, falls back to a default
     * source on the reference.
     */
    private void resolveDelegate() {
        Collection<? extends PhpNamedElement> resolveResult = myClassRef.resolveGlobal(false);

        if (resolveResult.size() > 0) {
            Object resolvedElement = resolveResult.toArray()[0];
            if (resolvedElement instanceof PhpClass) {
                myDelegate = new PhpClassDocSource((PhpClass)resolvedElement);
                return;
            }
            else if (resolvedElement instanceof Method) {
                myDelegate = new PhpFunctionDocSource((Method)resolvedElement);
                return;
            }
        }

        myDelegate = new PhpDefaultDocSource(myClassRef);
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        return myDelegate.getTitle();
    }

    @Override
    public @NotNull String getDescription() {
        return myDelegate.getDescription();
    }

    @Override
    public String getParameters() {
        return myDelegate.getParameters();
    }

    @Override
    public String getReturnType() {
        return myDelegate.getReturnType();
    }

    @Override
    public String getReturnDescription() {
        return myDelegate.getReturnDescription();
    }

    @Override
    public boolean isDeprecated() {
        return myDelegate.isDeprecated();
    }

    @Override
    public String getSince() {
        return myDelegate.getSince();
    }

    @Override
    public String getUses() {
        return myDelegate.getUses();
    }

    @Override
    public String getLinks() {
        return myDelegate.getLinks();
    }

    @Override
    public String getSeeItems() {
        return myDelegate.getSeeItems();
    }

    @Override
    public String getVersion() {
        return myDelegate.getVersion();
    }

    @Override
    public String getPackage() {
        return myDelegate.getPackage();
    }

    @Override
    public String getSubpackage() {
        return myDelegate.getSubpackage();
    }

    @Override
    public String getDeclaredIn() {
        return null;
    }
}
