/*
 * Handles one path segment of a Phing file attribute. Its text and its unresolved message are run
 * through PhingStringResolver, with the owning set's attribute value as context.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.jetbrains.php.phing.PhingBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhingDomFileReference extends FileReference {

  public PhingDomFileReference(PhingDomFileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }

  @Override
  @Nullable
  public String getText() {
    PhingDomFileReferenceSet refSet = getFileReferenceSet();
    // The segment text is first passed to PhingStringResolver with the attribute value. The result
    // is then converted to forward slashes, and one trailing slash is cut, so "dir/" becomes
    // "dir".
    String phingVarEnrichedValue = PhingStringResolver.computeString(refSet.getAttributeValue(), super.getText());
    String text = FileUtil.toSystemIndependentName(phingVarEnrichedValue);
    return text.endsWith("/") ? text.substring(0, text.length() - "/".length()) : text;
  }

  @NotNull
  @Override
  public PhingDomFileReferenceSet getFileReferenceSet() {
    // The constructor accepts only a PhingDomFileReferenceSet, so this cast holds.
    return (PhingDomFileReferenceSet)super.getFileReferenceSet();
  }

  @Override
  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getUnresolvedMessagePattern() {
    // The message uses the resolved canonical text, not the raw attribute text.
    return PhingBundle.message("file.does.not.exist", getCanonicalRepresentationText());
  }

  @Nullable
  protected String getCanonicalRepresentationText() {
    String value = getCanonicalText();
    return PhingStringResolver.computeString(getFileReferenceSet().getAttributeValue(), value);
  }
}
