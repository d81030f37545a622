package com.sybetia.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.AttrImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;
import org.w3c.dom.ls.LSSerializer;

/**
 * Some utilities to deal with the DOM Document object in a more convenient way
 * than the low-level DOM methods.
 */
public class XmlDom {

    /** Returns a new empty Document
     *
     * @return The document
     * @throws ParserConfigurationException If the configuration is bad
     */
    public static Document createDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    /** Parses a given path name into a Document
     *
     * @param path
     *            The file to parse
     * @return The parsed document
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     * @throws IOException
     *             I/O error
     */
    public static Document parseFile(String path) throws ClassCastException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, IOException {
        // parseStream closes the opened stream after parsing.
        return parseStream(new FileInputStream(path));
    }

    /** Parses a given URL input stream into a Document
     *
     * @param url
     *            The file to parse
     * @return The parsed document
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     * @throws IOException
     *             I/O error
     */
    public static Document parseUrl(URL url) throws ClassCastException, ClassNotFoundException, InstantiationException,
            IllegalAccessException, IOException {
        // parseStream closes the opened stream after parsing.
        return parseStream(url.openStream());
    }

    /**
     * Parses a given input stream into a Document. After parsing, the stream
     * returned by {@code InputStream in} will be closed.
     *
     * @param in
     *            The input stream to parse
     * @return The parsed document
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     * @throws IOException
     *             I/O error
     */
    public static Document parseStream(InputStream in) throws ClassCastException, ClassNotFoundException,
            InstantiationException, IllegalAccessException, IOException {
        DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
        // The cast throws ClassCastException when the registry's "LS" implementation is not
        // DOMImplementationLS, which the throws clauses report.
        DOMImplementationLS dom = (DOMImplementationLS) reg.getDOMImplementation("LS");
        // The second argument, the XML Schema namespace, is the schema type given to the parser.
        LSParser parser = dom.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS,
                "http://www.w3.org/2001/XMLSchema");
        // The resolver is installed before parse so that even the document's own DTD reference
        // goes through it.
        blockExternalResources(dom, parser);
        LSInput input = dom.createLSInput();
        BufferedInputStream bin = new BufferedInputStream(in);
        input.setByteStream(bin);
        try {
            return parser.parse(input);
        } finally {
            // Closing the buffered wrapper also closes the caller's stream, as the method
            // documentation states.
            bin.close();
        }
    }

    /**
     * Parses the given XML text into a Document.
     *
     * @param xml
     *            The XML text to parse
     * @return The parsed document
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     */
    public static Document parseString(String xml) throws ClassCastException, ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
        DOMImplementationLS dom = (DOMImplementationLS) reg.getDOMImplementation("LS");
        LSParser parser = dom.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS,
                "http://www.w3.org/2001/XMLSchema");
        blockExternalResources(dom, parser);
        LSInput input = dom.createLSInput();
        // String data is already characters, so there is no stream to close afterwards.
        input.setStringData(xml);
        return parser.parse(input);
    }

    /**
     * Resolves every external resource (DTDs, entities, schemas) to empty
     * content, so parsing never reads external files or URLs.
     */
    private static void blockExternalResources(final DOMImplementationLS dom, LSParser parser) {
        // The resolver answers every lookup for a DTD, entity or schema with empty content, so no
        // file or URL is read. Entities or default attributes declared only in an external DTD are
        // then unavailable. The original identifiers are kept on the returned input so it still
        // names the resource it replaces.
        parser.getDomConfig().setParameter("resource-resolver", new LSResourceResolver() {
            @Override
            public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
                    String baseURI) {
                LSInput empty = dom.createLSInput();
                empty.setPublicId(publicId);
                empty.setSystemId(systemId);
                empty.setBaseURI(baseURI);
                empty.setCharacterStream(new StringReader(""));
                return empty;
            }
        });
    }

    /**
     * Write the given Document out to a file with human-friendly indenting and
     * newlines
     *
     * @param document
     *            The document to output
     * @param outputPath
     *            The path to write it to
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     * @throws IOException
     *             For I/O errors
     */
    public static void writeFile(Document document, String outputPath) throws ClassCastException,
            ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
        DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
        DOMImplementationLS dom = (DOMImplementationLS) reg.getDOMImplementation("LS");
        LSSerializer serializer = dom.createLSSerializer();
        // This is how to pretty-print the output.
        serializer.getDomConfig().setParameter("format-pretty-print", true);
        // Pretty-printed output uses CRLF line ends on every platform.
        serializer.setNewLine("\r\n");
        FileOutputStream fos = new FileOutputStream(outputPath);
        LSOutput output = dom.createLSOutput();
        output.setByteStream(fos);
        // UTF-8 is used for the bytes and is also named in the XML declaration.
        output.setEncoding("UTF-8");
        try {
            serializer.write(document, output);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Write the given Document out to a string with optional human-friendly
     * newlines. The encoding is UTF-8.
     *
     * @param document
     *            The document to output
     * @param indent
     *            Indent newlines
     * @return The serialized document
     * @throws ClassCastException
     *             If the implementation does not support LS
     * @throws ClassNotFoundException
     *             If the implementation does not support LS
     * @throws InstantiationException
     *             If the implementation does not support LS
     * @throws IllegalAccessException
     *             If the implementation does not support LS
     */
    public static String toXmlString(Document document, boolean indent) throws ClassCastException,
            ClassNotFoundException, InstantiationException, IllegalAccessException {
        DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
        DOMImplementationLS dom = (DOMImplementationLS) reg.getDOMImplementation("LS");
        LSSerializer serializer = dom.createLSSerializer();
        if (indent) {
            // This is how to pretty-print the output.
            serializer.getDomConfig().setParameter("format-pretty-print", true);
            // Without indent, the serializer's default newline applies.
            serializer.setNewLine("\r\n");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        LSOutput output = dom.createLSOutput();
        output.setByteStream(baos);
        // Must match the charset used to decode below; changing one without the other corrupts
        // non-ASCII text.
        output.setEncoding("UTF-8");
        serializer.write(document, output);
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Returns true if parent has a direct child element with the given
     * {@code name}.
     *
     * @param parent
     *            The parent node
     * @param name
     *            The name of the child to find
     * @return Returns true if the child is found
     */
    public static boolean hasChild(Node parent, String name) throws DOMException {
        return getChild(parent, name) != null;
    }

    /**
     * Returns the first direct child element of the given parent node, with the
     * given names. There can be other nodes and elements in between, but no
     * descendants.
     * 
     * @param parent
     *            The parent node
     * @param name
     *            The name of the child to find
     * @return Returns the child node if found
     * @throws DOMException
     *             If the child is not found
     */
    public static Element requireChild(Node parent, String name) throws DOMException {
        Element child = getChild(parent, name);
        if (child == null) {
            // Raised as NOT_FOUND_ERR, the same code used for missing attributes, so callers can
            // handle both alike.
            throw new DOMException(DOMException.NOT_FOUND_ERR, "Missing element in DOM: " + name);
        }
        return child;
    }

    /**
     * Returns the first direct child element of the given parent node, with the
     * given names. There can be other nodes and elements in between, but no
     * descendants.
     * 
     * @param parent
     *            The parent node
     * @param name
     *            The name of the child to find
     * @return Returns the child node if found, or {@code null} if missing
     */
    public static Element getChild(Node parent, String name) throws DOMException {
        // Only direct children are scanned. getNodeName is the qualified name, so a prefixed child
        // "ns:item" does not match "item". Returns null when parent has no children.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Counts the child elements
     * 
     * @param parent
     *            Parent node
     * @return Number of child elements
     */
    public static int countElementChildren(Node parent) {
        int count = 0;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, comment and other non-element children are not counted.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts all the nodes in a {@code NodeList} that are instances of {@code Element}.
     * 
     * @param nodeList
     *            The NodeList to scan
     * @return The number of elements, or zero if none
     */
    public static int countElements(NodeList nodeList) {
        int result = 0;
        int len = nodeList.getLength();
        for (int j = 0; j < len; j++) {
            if (nodeList.item(j) instanceof Element) {
                result++;
            }
        }
        return result;
    }

    public static String requireAttribute(Element element, String name) throws DOMException {
        // DOM getAttribute returns an empty string for an absent attribute, so absent and
        // present-but-empty both fail here.
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                    "Missing attribute in DOM: " + element.getLocalName() + " : " + name);
        }
        return value;
    }

    public static int requireIntAttribute(Element element, String name) throws DOMException {
        // The empty check runs first, so a missing attribute raises DOMException before any
        // parsing.
        return StringUtils.parseInt(requireAttribute(element, name));
    }

    public static long requireLongAttribute(Element element, String name) throws DOMException {
        return StringUtils.parseLong(requireAttribute(element, name));
    }

    public static boolean requireBooleanAttribute(Element element, String name) throws DOMException {
        return StringUtils.parseBoolean(requireAttribute(element, name));
    }

    public static String getAttribute(Element element, String name) throws DOMException {
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0) {
            // Both absent and empty attributes map to null instead of the empty string DOM gives.
            return null;
        }
        return value;
    }

    public static String getAttributeOrDefault(Element element, String name, String defaultValue)
            throws DOMException {
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return value;
    }

    public static int getIntAttributeOrDefault(Element element, String name, int defaultValue) throws DOMException {
        String value = element.getAttribute(name);
        // Only an absent or empty attribute falls back to the default; any other text goes to
        // StringUtils.parseInt as is.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return StringUtils.parseInt(value);
    }

    public static long getLongAttributeOrDefault(Element element, String name, long defaultValue)
            throws DOMException {
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return StringUtils.parseLong(value);
    }

    public static boolean getBooleanAttributeOrDefault(Element element, String name, boolean defaultValue)
            throws DOMException {
        String value = element.getAttribute(name);
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return StringUtils.parseBoolean(value);
    }

    /**
     * Returns the first Element of the given node list, if found
     * 
     * @param nodeList
     *            The node list to scan
     * @return The first node of the list that is an Element, or
     *         {@code null} if not found.
     */
    public static Element firstElement(NodeList nodeList) throws DOMException {
        // Leading text and comment nodes are skipped; an empty list gives null.
        int len = nodeList.getLength();
        for (int j = 0; j < len; j++) {
            Node node = nodeList.item(j);
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Copies sourceNode and its subtree under destinationNode without recursion, so deep trees
     * cannot exhaust the stack. Nodes are recreated through the destination's owner document, so
     * the source may belong to another document. Throughout the walk sourceRoot is the parent of
     * sourceNode and destinationNode is the copy of sourceRoot. The walk ends once it climbs back
     * to sourceNode, or at once when sourceNode has no children.
     */
    public static void copyTree(Node sourceNode, Node destinationNode) throws DOMException {
        Document factory = destinationNode.getOwnerDocument();
        boolean domimpl = factory instanceof DocumentImpl;
        Node sourceStart = sourceNode;
        Node sourceRoot = sourceNode;
        while (sourceNode != null) {
            Node copy = null;
            short type = sourceNode.getNodeType();
            switch (type) {
            case Node.ELEMENT_NODE: {
                Element element = factory.createElement(sourceNode.getNodeName());
                copy = element;
                // Copy element's attributes, if any
                NamedNodeMap sourceAttrs = sourceNode.getAttributes();
                int length = sourceAttrs.getLength();
                for (int i = 0; i < length; ++i) {
                    Attr attr = (Attr) sourceAttrs.item(i);
                    String attrName = attr.getNodeName();
                    // Attributes are copied by qualified name through setAttribute, not
                    // setAttributeNS.
                    element.setAttribute(attrName, attr.getNodeValue());
                    // If attribute not specified in source, propagate the
                    // information
                    if (domimpl && !attr.getSpecified()) {
                        Attr attrCopy = element.getAttributeNode(attrName);
                        ((AttrImpl) attrCopy).setSpecified(false);
                    }
                }
                break;
            }
            case Node.CDATA_SECTION_NODE: {
                copy = factory.createCDATASection(sourceNode.getNodeValue());
                break;
            }
            case Node.TEXT_NODE: {
                copy = factory.createTextNode(sourceNode.getNodeValue());
                break;
            }
            case Node.ENTITY_REFERENCE_NODE: {
                copy = factory.createEntityReference(sourceNode.getNodeName());
                break;
            }
            case Node.PROCESSING_INSTRUCTION_NODE: {
                copy = factory.createProcessingInstruction(sourceNode.getNodeName(),
                        sourceNode.getNodeValue());
                break;
            }
            case Node.COMMENT_NODE: {
                copy = factory.createComment(sourceNode.getNodeValue());
                break;
            }
            // Document, doctype, attribute, entity and notation nodes cannot be copied. Copies
            // made earlier in the walk stay appended to the destination.
            default: {
                throw new IllegalArgumentException(
                        "can't copy node type, " + type + " (" + sourceNode.getNodeName() + ')');
            }
            }
            // Appending before descending lets the children visited next be attached to this copy.
            destinationNode.appendChild(copy);
            if (sourceNode.hasChildNodes()) {
                sourceRoot = sourceNode;
                sourceNode = sourceNode.getFirstChild();
                destinationNode = copy;
            } else {
                sourceNode = sourceNode == sourceStart ? null : sourceNode.getNextSibling();
                // Climb one level per pass until a sibling is found, moving sourceRoot and
                // destinationNode up together to keep them paired. The check against sourceStart
                // stops the climb at the starting node.
                while (sourceNode == null && sourceRoot != sourceStart) {
                    sourceNode = sourceRoot.getNextSibling();
                    sourceRoot = sourceRoot.getParentNode();
                    destinationNode = destinationNode.getParentNode();
                }
            }
        }
    }

    public static Element addElement(Element parent, String name) {
        Element elt = parent.getOwnerDocument().createElement(name);
        parent.appendChild(elt);
        return elt;
    }
    
    public static Element addElementWithText(Element parent, String name, String text) {
        Element elt = parent.getOwnerDocument().createElement(name);
        // A null text leaves the new element empty, with no text node.
        if(text != null) {
            elt.setTextContent(text);
        }
        parent.appendChild(elt);
        return elt;
    }
    
    public static Element addIntElement(Element parent, String name, int value) {
        return addElementWithText(parent, name, String.valueOf(value));
    }

    public static Element addLongElement(Element parent, String name, long value) {
        return addElementWithText(parent, name, String.valueOf(value));
    }

    public static Element addFloatElement(Element parent, String name, float value) {
        // String.valueOf gives Java's float notation, so large values appear as "1.0E10".
        return addElementWithText(parent, name, String.valueOf(value));
    }

}
