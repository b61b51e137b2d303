// Stand-in for the platform's YAML plug-in: the token and node types of YAML.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface YAMLTokenTypes {
  IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);

  IElementType SCALAR_KEY = new IElementType("SCALAR_KEY", YAMLLanguage.INSTANCE);
  IElementType COLON = new IElementType("COLON", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_MARKER = new IElementType("SEQUENCE_MARKER", YAMLLanguage.INSTANCE);
  IElementType TEXT = new IElementType("TEXT", YAMLLanguage.INSTANCE);
  IElementType SCALAR_STRING = new IElementType("SCALAR_STRING", YAMLLanguage.INSTANCE);
  IElementType SCALAR_DSTRING = new IElementType("SCALAR_DSTRING", YAMLLanguage.INSTANCE);
  IElementType LBRACKET = new IElementType("[", YAMLLanguage.INSTANCE);
  IElementType RBRACKET = new IElementType("]", YAMLLanguage.INSTANCE);
  IElementType LBRACE = new IElementType("{", YAMLLanguage.INSTANCE);
  IElementType RBRACE = new IElementType("}", YAMLLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", YAMLLanguage.INSTANCE);
  IElementType COMMENT = new IElementType("COMMENT", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT_MARKER = new IElementType("DOCUMENT_MARKER", YAMLLanguage.INSTANCE);

  /**
   * In the YAML plug-in these node types, and FILE, belong to YAMLElementTypes, not
   * YAMLTokenTypes.
   */
  IElementType DOCUMENT = new IElementType("DOCUMENT", YAMLLanguage.INSTANCE);
  IElementType MAPPING = new IElementType("MAPPING", YAMLLanguage.INSTANCE);
  IElementType KEY_VALUE_PAIR = new IElementType("KEY_VALUE_PAIR", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE = new IElementType("SEQUENCE", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_ITEM = new IElementType("SEQUENCE_ITEM", YAMLLanguage.INSTANCE);
  IElementType SCALAR = new IElementType("SCALAR", YAMLLanguage.INSTANCE);
}
