package com.sybetia.marshal;

import org.w3c.dom.Element;

/**
 * Perform binding of data from one format to another using XML as
 * a binding mechanism.  A binding can marshal an object to a split
 * XML representation, or unmarshal an XML representation down to a
 * single object.  The class implementing this interface contains 
 * the details for the bindings of classes, fields and values.
 * 
 * 
 */
public interface XmlBinding {

	/**
	 * Initialize the XML Element.
	 * @param parent Parent Element of this Marshaller.
	 */
	public void initElement(Element parent);
	
	/**
	 * Initialize the XML Element.
	 * @param parent Parent Element of this Marshaller.
	 * @param name Name of this element.
	 */
	public void initElement(Element parent, String name);
	
	/**
	 * Initialize the XML Element.
	 * @param parent Parent Element of this Marshaller.
	 * @param clazz Class associated with these values.
	 */
	public void initElement(Element parent, Class<?> clazz);
	
	/**
	 * Initialize the XML Element.
	 * @param parent Parent Element of this Marshaller.
	 * @param clazz Class associated with these values.
	 * @param name Name of this element.
	 */
	public void initElement(Element parent, Class<?> clazz, String name);
	
	/**
	 * Resolve the bean for this Marshaller.
	 * @throws XmlException Thrown if an error occurs during resolution.
	 */
	public void resolveBean() throws XmlException;

	/**
	 * Unmarshal the Element to it's corresponding Object representation.
	 * @throws XmlException Thrown if an error occurs during unmarshalling.
	 */
	public void unmarshal() throws XmlException;
	
	/**
	 * Get the Element associated with this Marshaller.
	 * @return The Element to use as a parent of this Marshaller.
	 */
	public Element getElement();
	
	/**
	 * Get the Object associated with this Marshaller.
	 * @return The resulting Object from unmarshalling.
	 */
	public Object getObject();
}
