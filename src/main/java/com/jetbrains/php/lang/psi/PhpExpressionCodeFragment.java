package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A PHP file that holds a single expression fragment, so it is both a file and a PHP element.
 */
public interface PhpExpressionCodeFragment extends PhpFile, PhpPsiElement, PsiCodeFragment
{
	/**
	 * Resolves a reference inside this fragment.
	 *
	 * @return the resolved elements; empty by default.
	 */
	@NotNull
	default Collection<? extends PsiElement> resolve(@NotNull PhpReference reference) {
		// With no override, references in the fragment resolve to nothing rather than null.
		return Collections.emptyList();
	}
}
