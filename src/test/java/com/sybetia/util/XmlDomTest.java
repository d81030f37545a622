package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlDomTest {

  @Test
  void parseWriteAndCopy(@TempDir Path dir) throws Exception {
    Document doc = XmlDom.parseString("<r><item n='3' ok='yes'><x>1</x></item></r>");
    Element item = XmlDom.requireChild(doc.getDocumentElement(), "item");
    assertEquals(3, XmlDom.requireIntAttribute(item, "n"));
    assertTrue(XmlDom.requireBooleanAttribute(item, "ok"));
    assertEquals(7, XmlDom.getIntAttributeOrDefault(item, "m", 7));
    XmlDom.addElementWithText(item, "y", "a<b");

    Document copy = XmlDom.createDocument();
    copy.appendChild(copy.createElement("c"));
    XmlDom.copyTree(item, copy.getDocumentElement());
    String path = dir.resolve("c.xml").toString();
    XmlDom.writeFile(copy, path);
    Document back = XmlDom.parseFile(path);
    assertEquals("<c><item n=\"3\" ok=\"yes\"><x>1</x><y>a&lt;b</y></item></c>",
        XmlDom.toXmlString(back, false).replaceAll("<\\?.*?\\?>|(?<=>)\\s+", ""));
  }

  @Test
  void externalDtdIsNotRead(@TempDir Path dir) throws Exception {
    String dtd = dir.resolve("r.dtd").toUri().toString();
    FileUtil.writeText(dir.resolve("r.dtd").toString(), "<!ATTLIST r a CDATA 'fromDtd'>");
    Document doc = XmlDom.parseString("<!DOCTYPE r SYSTEM '" + dtd + "'><r/>");
    assertNull(XmlDom.getAttribute(doc.getDocumentElement(), "a"));
  }

  @Test
  void copyTreeOfChildlessNodeCopiesItOnly() throws Exception {
    Document doc = XmlDom.parseString("<r><a/><b><c/></b></r>");
    Document dest = XmlDom.createDocument();
    dest.appendChild(dest.createElement("d"));
    XmlDom.copyTree(doc.getDocumentElement().getFirstChild(), dest.getDocumentElement());
    assertEquals(1, dest.getDocumentElement().getChildNodes().getLength());
    assertEquals("a", dest.getDocumentElement().getFirstChild().getNodeName());
  }
}
