/*
 * Converts object graphs to and from DOM elements by reflection, with each element's "class"
 * attribute naming the Java type. To write, a marshaller is built on a parent element, initElement
 * creates the child element and its class attribute, and resolveBean fills it. Lists and maps get
 * fixed list/listItem and map/mapItem/key/value wrappers, java.lang values, dates and enums become
 * text, and other objects get one child element per field. To read, unmarshal uses the class
 * attribute to parse a simple value or create an instance, then fills it from child elements
 * through a new marshaller for each child; getObject returns the result. initElement must run
 * before resolveBean, because resolveBean writes into the element that initElement sets.
 */
package com.sybetia.marshal;

import com.sybetia.util.EntityReflection;
import com.sybetia.util.XmlDom;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class XmlMarshaller implements XmlBinding {
    // While writing, this starts as the parent element and initElement replaces it with the new
    // child. While reading, it is the element being read.
    protected Element element;
    protected Document document;
    protected Object object;
    // owner and field are set only by the three-argument constructor, which unmarshal uses for
    // each field, so that newInstanceOf can fall back to the field's current value.
    protected Object owner;
    protected Field field;

    // object stays null, so unmarshal builds the value from the element's class attribute, and
    // resolveBean writes nothing.
    public XmlMarshaller(Element element) {
        this.element = element;
        this.document = element.getOwnerDocument();
    }

    public XmlMarshaller(Element element, Object object) {
        this.element = element;
        this.object = object;
        this.document = element.getOwnerDocument();
    }

    public XmlMarshaller(Element element, Object owner, Field field) {
        this.element = element;
        this.owner = owner;
        this.field = field;
        this.document = element.getOwnerDocument();
    }

    @Override
    public void initElement(Element parentElement) {
        if (object == null) {
            // a null (list item, map key or value) is an empty element of type Object; it reads back as null
            initElement(parentElement, Object.class);
            return;
        }
        // The simple name with its first letter lowercased becomes the tag, so ArrayList gives
        // "arrayList". An anonymous class has an empty simple name, and substring then throws.
        String name = object.getClass().getSimpleName().substring(0, 1).toLowerCase();
        name += object.getClass().getSimpleName().substring(1);
        initElement(parentElement, name);
    }

    @Override
    public void initElement(Element parentElement, String elementName) {
        this.element = document.createElement(elementName);
        parentElement.appendChild(element);
        // Records the runtime class of the value, which is what unmarshal later loads or parses.
        this.element.setAttribute("class", this.object.getClass().getName());
    }

    @Override
    public void initElement(Element parentElement, Class<?> clazz) {
        String name = clazz.getSimpleName().substring(0, 1).toLowerCase();
        name += clazz.getSimpleName().substring(1);
        initElement(parentElement, clazz, name);
    }

    @Override
    public void initElement(Element parentElement, Class<?> clazz, String elementName) {
        this.element = document.createElement(elementName);
        parentElement.appendChild(element);
        this.element.setAttribute("class", clazz.getName());
    }

    // The element passed in is the parent, and the new marshaller appends its own class-named
    // child under it.
    protected XmlBinding childMarshaller(Element element, Object object) {
        XmlBinding marshaller = new XmlMarshaller(element, object);
        marshaller.initElement(element);
        return marshaller;
    }

    protected XmlBinding namedChildMarshaller(Element element, Object object, String elementName) {
        XmlBinding marshaller = new XmlMarshaller(element, object);
        marshaller.initElement(element, elementName);
        return marshaller;
    }

    // The object is left null, so a later resolveBean on this marshaller writes nothing and the
    // element only carries its class attribute.
    public XmlBinding namedClassMarshaller(Element element, Class<?> clazz, String elementName) {
        XmlBinding marshaller = new XmlMarshaller(element);
        marshaller.initElement(element, clazz, elementName);
        return marshaller;
    }

    // Used when reading, where the element given is the one to parse and no child is created.
    protected XmlBinding emptyMarshaller(Element element) {
        return new XmlMarshaller(element);
    }

    // The checks run in this order, so a List or Map is written as a collection even if its class
    // also has fields.
    @Override
    public void resolveBean() throws XmlException {
        try {
            if (object == null)
                return;

            else if (object instanceof List) {
                marshalList(element, object);
                return;

            } else if (object instanceof Map) {
                marshalMap(element, object);
                return;

            } else if (isSimpleType(object.getClass())) {
                marshalSimple(element, object);
                return;

            } else {
                // Walks from the runtime class up through its superclasses and stops at the first
                // whose simple name is Object, so a subclass's fields are written before inherited
                // ones.
                for (Class clazz = object.getClass(); clazz != null && !clazz.getSimpleName().equals("Object");
                        clazz = clazz.getSuperclass()) {
                    for (Field field : clazz.getDeclaredFields()) {
                        // Only static and final fields are skipped, so transient fields are still
                        // written.
                        if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers()))
                            continue;

                        EntityReflection.makeAccessible(field);
                        String fieldName = field.getName();
                        Object fieldValue = EntityReflection.getField(field, object);
                        XmlBinding marshaller;
                        if (fieldValue == null) {
                            // written as a null Object, so that it does not read back as a new instance
                            marshaller = namedClassMarshaller(this.element, Object.class, fieldName);
                        } else {
                            // The field name becomes the tag, and the class attribute takes the
                            // value's runtime class rather than the declared field type.
                            marshaller = namedChildMarshaller(this.element, fieldValue, fieldName);
                        }
                        marshaller.resolveBean();
                    }
                }
                return;
            }
        } catch (Exception ex) {
            String className = "null";
            if (this.object != null)
                className = this.object.getClass().getCanonicalName();
            // Each level wraps the cause, so a failure deep in a graph surfaces as a chain of
            // XmlExceptions with one class name per level.
            throw new XmlException("Failed to marshal class: " + className, ex);
        }
    }


    @Override
    public void unmarshal() throws XmlException {
        try {
            // An object passed to the constructor is filled in place, and otherwise the class
            // attribute decides what to build.
            if (this.object == null) {
                String className = this.element.getAttribute("class");
                if (className != null && className.length() > 0) {
                    // A null written by initElement has class java.lang.Object, which passes this
                    // test, and its empty text makes parseSimple return null.
                    if (isSimpleTypeName(className)) {
                        this.object = parseSimple(element, className);
                        return;

                    } else {
                        this.object = newInstanceOf(element);
                    }
                }
            }
            if (this.object instanceof List) {
                unmarshalList(element, object);
                return;

            } else if (this.object instanceof Map) {
                unmarshalMap(element, object);
                return;

            } else if (this.object instanceof Enum) {
                unmarshalEnum(element, object);
                return;

            } else {
                // Each child element's tag is taken as a field name, and non-element nodes such as
                // whitespace text are skipped.
                NodeList list = element.getChildNodes();
                int count = list.getLength();
                // a field shadowed in a subclass is written twice, the subclass's first
                Set<Field> taken = new HashSet<>();
                for (int i = 0; i < count; i++) {
                    Node node = list.item(i);
                    if (node instanceof Element) {
                        Element element = (Element)node;
                        String fieldName = element.getTagName();

                        Field field = null;
                        for (Class clazz = this.object.getClass(); clazz != null && field == null && !clazz.getSimpleName().equals("Object");
                                clazz = clazz.getSuperclass()) {
                            for (Field candidate : clazz.getDeclaredFields()) {
                                // Example: if B extends A and both declare id, the written order
                                // is B.id then A.id. The first <id> claims B.id. For the second
                                // <id>, taken.add refuses B.id, so the search goes on to A.id.
                                if (candidate.getName().equals(fieldName) && taken.add(candidate)) {
                                    field = candidate;
                                    break;
                                }
                            }
                        }
                        // A tag that matches no unclaimed field in the hierarchy fails the whole
                        // read.
                        if (field == null)
                            throw new XmlException("Could not find expected field on class. " + fieldName);

                        // The child starts with a null object and builds its value from its own
                        // class attribute, keeping this owner and field for the fallback in
                        // newInstanceOf.
                        XmlBinding binding = new XmlMarshaller(element, object, field);
                        binding.unmarshal();
                        Object fieldValue = binding.getObject();
                        EntityReflection.makeAccessible(field);
                        EntityReflection.setField(field, object, fieldValue);
                    }
                }
                return;
            }
        } catch (Exception ex) {
            String className = "null";
            if (this.object != null)
                className = this.object.getClass().getCanonicalName();
            throw new XmlException("Failed to unmarshal class: " + className, ex);
        }
    }


    // Loads the class named by the class attribute through this class's loader. Enums are resolved
    // by the element's text, and other classes are created through their no-argument constructor.
    // If that fails and a field is known, the owner's current value of that field is reused and
    // then filled in. Otherwise the exception propagates.
    protected Object newInstanceOf(Element element) throws Exception {
        Object instance = null;
        String className = element.getAttribute("class");
        try {
            Class clazz = getClass().getClassLoader().loadClass(className);
            instance = clazz.isEnum() ? Enum.valueOf(clazz, element.getTextContent()) : clazz.newInstance();
        } catch (Exception ex) {
            if (field == null)
                throw ex;

            // fall back to the value already held by the owner's field
            EntityReflection.makeAccessible(field);
            instance = EntityReflection.getField(field, owner);
        }
        return instance;
    }

    // Enums count as simple when writing, but unmarshal tests only the class name, so an enum is
    // read back through newInstanceOf and unmarshalEnum.
    protected boolean isSimpleType(Class<?> clazz) {
        if (clazz.isEnum())
            return true;

        return isSimpleTypeName(clazz.getCanonicalName());
    }

    protected boolean isSimpleTypeName(String className) {
        // The match is on a substring, so every class whose name contains "java.lang.",
        // java.lang.Object included, is treated as simple.
        if (className.indexOf("java.lang.") != -1)
            return true;

        if (className.equals("java.util.Date"))
            return true;

        return false;
    }

    // Writes <list> inside this object's element with one <listItem> per item. For example, a list
    // holding 1 gives <arrayList class=...><list><listItem><integer
    // class="java.lang.Integer">1</integer></listItem></list></arrayList>.
    protected void marshalList(Element element, Object object) throws Exception {
        List list = (List)object;
        Element listElement = this.document.createElement("list");
        element.appendChild(listElement);

        for (Object item : list) {
            Element itemElement = this.document.createElement("listItem");
            listElement.appendChild(itemElement);
            XmlBinding marshaller = childMarshaller(itemElement, item);
            marshaller.resolveBean();
        }
    }

    // Each entry in keySet order becomes a mapItem holding a key element and a value element, and
    // each wraps its own class-named child.
    protected void marshalMap(Element element, Object object) throws Exception {
        Map map = (Map)object;
        Element mapElement = this.document.createElement("map");
        element.appendChild(mapElement);

        for (Object key : map.keySet()) {
            Object value = map.get(key);
            Element itemElement = this.document.createElement("mapItem");
            mapElement.appendChild(itemElement);
            Element keyElement = this.document.createElement("key");
            Element valueElement = this.document.createElement("value");
            itemElement.appendChild(keyElement);
            itemElement.appendChild(valueElement);
            XmlBinding keyMarshaller = childMarshaller(keyElement, key);
            keyMarshaller.resolveBean();
            XmlBinding valueMarshaller = childMarshaller(valueElement, value);
            valueMarshaller.resolveBean();
        }
    }

    // Matching uses the simple name. java.lang types not listed here, such as Object, get an
    // element with no text, which reads back as null.
    protected void marshalSimple(Element element, Object object) throws Exception {
        Class clazz = object.getClass();
        if (clazz.getSimpleName().equals("Boolean")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Byte")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Short")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Integer")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Long")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Float")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Double")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("String")) {
            element.setTextContent(object.toString());

        } else if (clazz.getSimpleName().equals("Character")) {
            element.setTextContent(object.toString());

        } else if (clazz.getCanonicalName().equals("java.util.Date")) {
            Date date = (Date)object;
            // Dates are stored as epoch milliseconds, so new Date(0) is written as "0".
            element.setTextContent(String.valueOf(date.getTime()));

        } else if (clazz.isEnum()) {
            element.setTextContent(((Enum)object).name());
        }
    }

    // Items are appended to the list instance that already exists, so anything its constructor
    // added stays in front of them. Each listItem must contain a child element, and a null item
    // comes back through parseSimple as null.
    protected void unmarshalList(Element element, Object object) throws Exception {
        List list = (List)object;

        Element listElement = XmlDom.requireChild(element, "list");
        NodeList children = listElement.getChildNodes();
        int count = children.getLength();
        for (int i = 0; i < count; i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element itemElement = (Element)node;
                Element childElement = XmlDom.firstElement(itemElement.getChildNodes());
                if (childElement == null)
                    throw new XmlException("Expecting exactly one item in list");

                XmlBinding marshaller = emptyMarshaller(childElement);
                marshaller.unmarshal();
                list.add(marshaller.getObject());
            }
        }
    }

    // Keys and values are read back through their own class attributes. If the same key appears
    // twice, the later put replaces the earlier value.
    protected void unmarshalMap(Element element, Object object) throws Exception {
        Map map = (Map)object;

        Element mapElement = XmlDom.requireChild(element, "map");
        NodeList children = mapElement.getChildNodes();
        int count = children.getLength();
        for (int i = 0; i < count; i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element itemElement = (Element)node;
                Element keyElement = XmlDom.firstElement(XmlDom.requireChild(itemElement, "key").getChildNodes());
                Element valueElement = XmlDom.firstElement(XmlDom.requireChild(itemElement, "value").getChildNodes());

                XmlBinding keyMarshaller = emptyMarshaller(keyElement);
                keyMarshaller.unmarshal();
                Object key = keyMarshaller.getObject();

                XmlBinding valueMarshaller = emptyMarshaller(valueElement);
                valueMarshaller.unmarshal();
                Object value = valueMarshaller.getObject();

                map.put(key, value);
            }
        }
    }

    // Finds the declared field whose name equals the element's text. Enum constants are static
    // fields, so get returns the constant and replaces the object.
    protected void unmarshalEnum(Element element, Object object) throws Exception {
        String value = element.getTextContent();
        Field foundField = null;
        for (Field enumField : object.getClass().getDeclaredFields()) {
            if (enumField.getName().equals(value)) {
                foundField = enumField;
                break;
            }
        }
        if (foundField == null)
            throw new XmlException("Could not locate enum value: " + value + " for enum " + object.getClass().getCanonicalName());

        this.object = foundField.get(object);
    }

    protected Object parseSimple(Element element, String className) throws Exception {
        Object object = null;
        String data = element.getTextContent();
        // Empty text always reads back as null, so an empty String written as "" comes back as
        // null, not "".
        if (data.length() == 0) {
            return object;
        }
        // Type is chosen by the end of the class name, so "java.lang.Integer" takes the Integer
        // branch.
        if (className.endsWith("String")) {
            object = new String(data);

        } else if (className.endsWith("Boolean")) {
            // parseBoolean yields true only for "true", ignoring case, and false for any other
            // text.
            object = Boolean.parseBoolean(data);

        } else if (className.endsWith("Byte")) {
            object = Byte.valueOf(data);

        } else if (className.endsWith("Short")) {
            object = Short.parseShort(data);

        } else if (className.endsWith("Integer")) {
            // Malformed numeric text throws NumberFormatException, which unmarshal wraps in an
            // XmlException.
            object = Integer.parseInt(data);

        } else if (className.endsWith("Long")) {
            object = Long.parseLong(data);

        } else if (className.endsWith("Float")) {
            object = Float.parseFloat(data);

        } else if (className.endsWith("Double")) {
            object = Double.parseDouble(data);

        } else if (className.endsWith("Character")) {
            // Only the first character of the text is kept.
            object = data.charAt(0);

        } else if (className.equals("java.util.Date")) {
            object = new Date(Long.parseLong(data));

        } else {
            // A java.lang class not listed above that has non-empty text, such as
            // java.lang.Object, ends here.
            throw new XmlException("Simple type was not unmarshalled for type: " + className);
        }
        return object;
    }

    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public Object getObject() {
        return this.object;
    }
}
