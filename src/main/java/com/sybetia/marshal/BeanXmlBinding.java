package com.sybetia.marshal;

import com.sybetia.annotations.Description;
import com.sybetia.util.EntityReflection;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.ListableBeanFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XmlBinding class that can bind by associating the class names to either
 * full Java class names or Spring beans.  External beans can be connected to
 * using a setBeanFactory() method.
 * 
 * 
 */
public class BeanXmlBinding extends XmlMarshaller {
	
	private static final String BEAN_NAME_ATTRIBUTE = "beanName";
	private ListableBeanFactory beanFactory;

	/**
	 * Construct parser for existing Element object.
	 * @param element XML Element.
	 */
	public BeanXmlBinding(Element element) {
		super(element);
	}
	
	/**
	 * Construct parser for existing Element object.
	 * @param element XML Element.
	 * @param beanFactory ListableBeanFactory to associate.
	 */
	public BeanXmlBinding(Element element, ListableBeanFactory beanFactory) {
		super(element);
		this.beanFactory = beanFactory;
	}
		
	/**
	 * Construct parser for existing Element object and underlying Object.
	 * @param element XML Element.
	 * @param object Object to parse from XML Element.
	 */
	public BeanXmlBinding(Element element, Object object) {
		super(element, object);
	}
	
	/**
	 * Construct parser for existing Element object and underlying Object.
	 * @param element XML Element.
	 * @param object Object to parse from XML Element.
	 * @param beanFactory ListableBeanFactory to associate.
	 */
	public BeanXmlBinding(Element element, Object object, ListableBeanFactory beanFactory) {
		super(element, object);
		this.beanFactory = beanFactory;
	}
	
	/**
	 * Construct parser for existing Element object and underlying Object.
	 * @param element XML Element.
	 * @param object Object to parse from XML Element.
	 * @param field Field of the object.
	 * @param beanFactory ListableBeanFactory to associate.
	 */
	public BeanXmlBinding(Element element, Object object, Field field, ListableBeanFactory beanFactory) {
		super(element, object, field);
		this.beanFactory = beanFactory;
	}
	
	/**
	 * @see com.sybetia.marshal.XmlBinding#initElement(org.w3c.dom.Element)
	 */
	@Override
	public void initElement(Element parent) {
		if (object == null) {
			// a null (list item, map key or value) is an empty element of type Object; it reads back as null
			initElement(parent, Object.class);
			return;
		}
		String name = object.getClass().getSimpleName().substring(0,1).toLowerCase() + object.getClass().getSimpleName().substring(1);
		initElement(parent, name);
	}
	
	/**
	 * @see com.sybetia.marshal.XmlBinding#initElement(org.w3c.dom.Element, String)
	 */
	@Override
	public void initElement(Element parent, String name) {
		element = document.createElement(name);
		parent.appendChild(element);
		Description description = object.getClass().getAnnotation(Description.class);
		if (description != null) {
			element.removeAttribute("class");
			if (description.value() != null && description.value().length() > 0)
				element.setAttribute(BEAN_NAME_ATTRIBUTE, description.value());
			else
				element.setAttribute(BEAN_NAME_ATTRIBUTE, name);
		} else
			element.setAttribute("class", object.getClass().getName());
	}
	
	/**
	 * @see com.sybetia.marshal.XmlBinding#initElement(org.w3c.dom.Element, Class)
	 */
	@Override
	public void initElement(Element parent, Class<?> clazz) {
		String name = clazz.getSimpleName().substring(0,1).toLowerCase() + clazz.getSimpleName().substring(1);
		initElement(parent, clazz, name);
	}
	
	/**
	 * @see com.sybetia.marshal.XmlBinding#initElement(org.w3c.dom.Element, Class, String)
	 */
	@Override
	public void initElement(Element parent, Class<?> clazz, String name) {
		element = document.createElement(name);
		parent.appendChild(element);
		Description description = clazz.getAnnotation(Description.class);
		if (description != null) {
			element.removeAttribute("class");
			if (description.value() != null && description.value().length() > 0)
				element.setAttribute(BEAN_NAME_ATTRIBUTE, description.value());
			else
				element.setAttribute(BEAN_NAME_ATTRIBUTE, name);
		} else
			element.setAttribute("class", clazz.getName());
	}
	
	/**
	 * Create a proper child marshaller.
	 * @param element Element to parse.
	 * @param object Object to set.
	 * @return Marshaller instance for binding.
	 */
	@Override
	protected XmlBinding childMarshaller(Element element, Object object) {
		XmlBinding m = new BeanXmlBinding(element, object);
		m.initElement(element);
		return m;
	}
	
	/**
	 * Create a proper child marshaller.
	 * @param element Element to parse.
	 * @param object Object to set.
	 * @param name Name of Element.
	 * @return Marshaller instance for binding.
	 */
	@Override
	protected XmlBinding namedChildMarshaller(Element element, Object object, String name) {
		XmlBinding m = new BeanXmlBinding(element, object);
		m.initElement(element, name);
		return m;
	}
	
	/**
	 * Create a proper child marshaller.
	 * @param element Element to parse.
	 * @param clazz Class associated with Element.
	 * @param name Name of Element.
	 * @return Marshaller instance for binding.
	 */
	@Override
	public XmlBinding namedClassMarshaller(Element element, Class<?> clazz, String name) {
		XmlBinding m = new BeanXmlBinding(element);
		m.initElement(element, clazz, name);
		return m;
	}
	
	/**
	 * Create an empty Marshaller not associated with this XmlBinding.
	 * @param element Element to bind.
	 * @return Marshaller for this Object.
	 */
	@Override
	protected XmlBinding emptyMarshaller(Element element) {
		return new BeanXmlBinding(element, beanFactory);
	}
	
	/**
	 * @see com.sybetia.marshal.XmlBinding#unmarshal()
	 */
	@Override
	public void unmarshal() throws XmlException {
		try {
			if (object == null) {
				String sClass = element.getAttribute("class");
				String sBean = element.getAttribute(BEAN_NAME_ATTRIBUTE);
				if (sBean != null && sBean.length() > 0)
					object = lookupBean(element);
				else if (sClass != null && sClass.length() > 0) {
					if (isSimpleTypeName(sClass)) {
						object = parseSimple(element, sClass);
						return;
					}
					object = newInstanceOf(element);
				} else
					throw new XmlException("Classname or beanName not secified for element: " + element.getTagName());
			}
				
			// Do list handling, which are mostly generics
			if (object instanceof List) {
				unmarshalList(element, object);
				return;
			}
			// Do map handling, which are mostly generics
			if (object instanceof Map) {
				unmarshalMap(element, object);
				return;
			}
			// Do enum handling
			if (object instanceof Enum) {
				unmarshalEnum(element, object);
				return;
			}
			
			// Element processing; a field shadowed in a subclass is written twice, the subclass's first
			NodeList children = element.getChildNodes();
			Set<Field> taken = new HashSet<>();
			for (int i = 0, parentSize = children.getLength(); i < parentSize; i++) {
				Node child = children.item(i);
				if (child instanceof Element) {
					Element childElement = (Element) child;
					String tagName = childElement.getTagName();
					
					// Find field first to parse as child
					Field field = null;
					Class clazz = object.getClass();
					while (clazz != null && field == null && !clazz.getSimpleName().equals("Object")) {
						Field[] fields = clazz.getDeclaredFields();
						for (Field f : fields) {
							if (f.getName().equals(tagName) && taken.add(f)) {
								field = f;
								break;
							}
						}
						clazz = clazz.getSuperclass();
					}

					// Enforce rules about having a field on the class
					if (field == null)
						throw new XmlException("Could not find expected field on class. " + tagName);
					
					// Get the object value
					XmlBinding m = new BeanXmlBinding(childElement, object, field, beanFactory);
					m.unmarshal();
					Object childObj = m.getObject();
					
					// Install the object
					EntityReflection.makeAccessible(field);
					EntityReflection.setField(field, object, childObj);
				}
			}
		} catch (Exception e) {
			String className = "null";
			if (object != null)
				className = object.getClass().getCanonicalName();
			throw new XmlException("Failed to unmarshal class: " + className, e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Object lookupBean(Element element) throws Exception {
		Object targetObject = null;
		String beanName = element.getAttribute(BEAN_NAME_ATTRIBUTE);
		if (beanFactory != null)
			targetObject = beanFactory.getBean(beanName);
		return targetObject;
	}
	
	/**
	 * Get the LisableBeanFactory associated with this object for bean lookups.
	 * @return The LisableBeanFactory associated with this object.
	 */
	public ListableBeanFactory getBeanFactory() {
		return beanFactory;
	}

	/**
	 * Set the LisableBeanFactory associated with this object for bean lookups.
	 * @param beanFactory The LisableBeanFactory associated with this object.
	 */
	public void setBeanFactory(ListableBeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}
}
