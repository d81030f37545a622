/*
 * Round-trips objects through XML. A binding (XmlMarshaller, or its subclass BeanXmlBinding)
 * marshals an object under a fresh root, the document is written to a string and parsed back, and
 * a second binding built on the reparsed element unmarshals it. Going through text means only what
 * was actually serialized can come back. The cases cover markup characters, dates, enums with
 * their own toString, lists holding null, maps, nested objects, chars, and a bean taken from a
 * Spring bean factory by the name its Description gives.
 */
package com.sybetia.marshal;

import static org.junit.jupiter.api.Assertions.*;

import com.sybetia.annotations.Description;
import com.sybetia.util.XmlDom;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

enum Colour { RED, BLUE }

class Address {
  String city;
  int zip;
}

class Person {
  String name;
  Date born;
  Colour colour = Colour.RED;
  List<String> tags = new ArrayList<>();
  Map<String, Integer> scores = new HashMap<>();
  Address address;
}

@Description("settings")
class Settings {
  String title;
  long size;
}

class MarshalTest {

  /**
   * Each call makes a new document, so no two bindings share nodes; appendChild returns the
   * element it appended.
   */
  private static Element root() throws Exception {
    Document doc = XmlDom.createDocument();
    return (Element) doc.appendChild(doc.createElement("root"));
  }

  /** Marshals under the binding's root element, writes the XML out and returns the element parsed back. */
  private static Element marshal(XmlBinding m) throws Exception {
    Element root = m.getElement();
    m.initElement(root);
    m.resolveBean();
    String xml = XmlDom.toXmlString(root.getOwnerDocument(), false);
    // The first element under the reparsed root is what the unmarshalling binding is built on, so
    // nothing from the live DOM carries over.
    return XmlDom.firstElement(XmlDom.parseString(xml).getDocumentElement().getChildNodes());
  }

  /**
   * bean picks BeanXmlBinding for both directions, otherwise XmlMarshaller, so the loop tests run
   * every case through each kind.
   */
  private static Object roundTrip(Object o, boolean bean) throws Exception {
    XmlMarshaller u = bean ? new BeanXmlBinding(marshal(new BeanXmlBinding(root(), o)))
        : new XmlMarshaller(marshal(new XmlMarshaller(root(), o)));
    u.unmarshal();
    return u.getObject();
  }

  /**
   * toString gives "shade 0" or "shade 1" instead of the constant name, so a round-trip passes
   * only if the enum is restored despite its printed form differing from name().
   */
  enum Shade {
    LIGHT, DARK;
    public String toString() { return "shade " + ordinal(); }
  }

  static class Holder {
    /**
     * The default 'x' differs from the 'q' the test sets, so a value lost in transit would show as
     * 'x'.
     */
    char initial = 'x';
    Shade shade;
    List<Shade> shades = new ArrayList<>();
  }

  @Test
  void objectGraphRoundTrip() throws Exception {
    Person p = new Person();
    // The &, < and > must be escaped when written and restored when read.
    p.name = "Ann <&> Lee";
    // A fixed millisecond count, so Date equality compares one exact instant.
    p.born = new Date(123456789000L);
    p.colour = Colour.BLUE;
    p.tags.addAll(List.of("a", "b & c"));
    p.scores.put("x", 1);
    p.scores.put("y", 2);
    p.address = new Address();
    p.address.city = "Bern";
    p.address.zip = 3000;

    XmlMarshaller u = new XmlMarshaller(marshal(new XmlMarshaller(root(), p)));
    u.unmarshal();
    Person q = (Person) u.getObject();
    assertEquals(p.name, q.name);
    assertEquals(p.born, q.born);
    assertEquals(Colour.BLUE, q.colour);
    assertEquals(p.tags, q.tags);
    assertEquals(p.scores, q.scores);
    assertEquals("Bern", q.address.city);
    assertEquals(3000, q.address.zip);
  }

  /** A Map's key and value sit in wrapper elements without a class. */
  @Test
  void mapOnItsOwnRoundTrip() throws Exception {
    // TreeMap fixes the key order of the output; the equality check only needs the same entries.
    Map<Integer, String> map = new TreeMap<>(Map.of(1, "one", 2, "two"));
    XmlMarshaller u = new XmlMarshaller(marshal(new XmlMarshaller(root(), map)));
    u.unmarshal();
    assertEquals(map, u.getObject());
  }

  /** The element names the bean, and the bean comes from the factory. */
  @Test
  void descriptionBeanBoundFromFactory() throws Exception {
    Settings s = new Settings();
    s.title = "Main";
    s.size = 42;
    // The returned element is the object's own, and its beanName comes from the Description value
    // on Settings.
    Element e = marshal(new BeanXmlBinding(root(), s));
    assertEquals("settings", e.getAttribute("beanName"));

    StaticListableBeanFactory factory = new StaticListableBeanFactory();
    Settings bean = new Settings();
    factory.addBean("settings", bean);
    // Built from the element and a factory, the binding fills the factory's existing "settings"
    // bean instead of a new object, so assertSame holds and its fields take the marshalled values.
    BeanXmlBinding u = new BeanXmlBinding(e, factory);
    u.unmarshal();
    assertSame(bean, u.getObject());
    assertEquals("Main", bean.title);
    assertEquals(42, bean.size);
  }

  /** An element for a class alone (no object) is named from the class. */
  @Test
  void elementForClassNamedFromClass() throws Exception {
    Element root = root();
    BeanXmlBinding b = new BeanXmlBinding(root);
    // Given only a class, both the tag and beanName come from the Description value.
    b.initElement(root, Settings.class);
    assertEquals("settings", b.getElement().getTagName());
    assertEquals("settings", b.getElement().getAttribute("beanName"));
  }

  /** Null list items, a null map field and a null bean field come back as null. */
  @Test
  void nullsRoundTrip() throws Exception {
    // Each case runs once with the plain marshaller and once with the bean binding.
    for (boolean bean : new boolean[] { false, true }) {
      Person p = new Person();
      p.tags.addAll(Arrays.asList("a", null));
      // A null map field, plus address left null, covers null collection fields and null nested
      // objects alike.
      p.scores = null;
      Person q = (Person) roundTrip(p, bean);
      assertEquals(Arrays.asList("a", null), q.tags);
      assertNull(q.scores);
      assertNull(q.address);
    }
  }

  /** Chars, and nested enums (in a field or a list, with their own toString), round-trip. */
  @Test
  void charsAndEnumsRoundTrip() throws Exception {
    for (boolean bean : new boolean[] { false, true }) {
      Holder h = new Holder();
      h.initial = 'q';
      h.shade = Shade.DARK;
      h.shades.add(Shade.LIGHT);
      Holder g = (Holder) roundTrip(h, bean);
      assertEquals('q', g.initial);
      assertEquals(Shade.DARK, g.shade);
      assertEquals(List.of(Shade.LIGHT), g.shades);
    }
  }
}
