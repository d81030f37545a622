/*
 * Reads an Eclipse feature or product XML file, collects the plugin ids it lists, and prints each
 * one to standard output as a plugin element with zero sizes and version 0.0.0. Both parse methods
 * take the same path: parse the file with XmlDom, walk the element children of one container
 * element, drop repeated ids, sort the rest and print them.
 */
package com.sybetia.eclipse;

import com.sybetia.util.XmlDom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginDependencyParser {

	/**
	 * Takes ids from the plugin attribute of each element inside the root's requires element; the
	 * instanceof check skips text and comment nodes.
	 */
	public void parseFeature(String xmlPath) throws Exception {
		Document doc = XmlDom.parseFile(xmlPath);

		List<String> plugins = new ArrayList<String>();

		Element e = XmlDom.getChild(doc.getDocumentElement(), "requires");
		NodeList nl = e.getChildNodes();
		int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			Node n = nl.item(i);
			if (n instanceof Element) {
				Element child = (Element) n;
				String plugin = XmlDom.requireAttribute(child, "plugin");
				// Only the first occurrence is kept, so a plugin listed twice is printed once;
				// contains is linear, so the loop is quadratic in the number of entries.
				if (!plugins.contains(plugin)) {
					plugins.add(plugin);
				}
			}
		}

		// Natural String order is case-sensitive, so for example "Zed" sorts before "alpha".
		Collections.sort(plugins);

		for (String p : plugins) {
			// Six lines per plugin, with the id inserted as read and every other attribute fixed.
			System.out.println("<plugin");
			System.out.println("\tid=\"" + p + "\"");
			System.out.println("\tdownload-size=\"0\"");
			System.out.println("\tinstall-size=\"0\"");
			System.out.println("\tversion=\"0.0.0\"");
			System.out.println("\tunpack=\"false\"/>");
		}
	}

	/**
	 * Works like parseFeature, but reads the id attribute of each element under the root's plugins
	 * element.
	 */
	public void parseProduct(String xmlPath) throws Exception {
		Document doc = XmlDom.parseFile(xmlPath);

		List<String> plugins = new ArrayList<String>();

		Element e = XmlDom.getChild(doc.getDocumentElement(), "plugins");
		NodeList nl = e.getChildNodes();
		int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			Node n = nl.item(i);
			if (n instanceof Element) {
				Element child = (Element) n;
				String plugin = XmlDom.requireAttribute(child, "id");
				if (!plugins.contains(plugin)) {
					plugins.add(plugin);
				}
			}
		}

		Collections.sort(plugins);

		for (String p : plugins) {
			System.out.println("<plugin");
			System.out.println("\tid=\"" + p + "\"");
			System.out.println("\tdownload-size=\"0\"");
			System.out.println("\tinstall-size=\"0\"");
			System.out.println("\tversion=\"0.0.0\"");
			System.out.println("\tunpack=\"false\"/>");
		}
	}

	/**
	 * Runs the product variant on a fixed path; any failure prints only the exception message.
	 */
	public static void main(String args[]) {
		try {
			new PluginDependencyParser()
					.parseProduct("/home/user/workspace/com.sybetia.eclipse.wic.rcp.product/com.sybetia.eclipse.wic.product");
		} catch (Exception e) {
			System.out.println("Error running FeatureDependencyParser: " + e.getMessage());
		}
	}
}
