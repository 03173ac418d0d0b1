/*
 * Loads an XML file into a DOM with external entities and external DTD loading turned off, then
 * lets callers walk it through one current node selection. An XPath query sets the selection,
 * selectChildNodesOf narrows it to the children of one selected node, and the read methods pick
 * the first selected node whose name matches a regex and return its trimmed text, optionally
 * parsed as a number. save pushes the current selection onto a stack and returns its index; reset
 * restores that entry and drops it and every later one. A selection must be made before counting,
 * narrowing or reading, or those calls hit a null list.
 */
package de.zendemex.mtsdk.util.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SimpleParser {

	private final XPathFactory xpf = XPathFactory.newInstance();
	private Document doc;
	private NodeList selectedNodes;
	/**
	 * Stack of saved selections; the index returned by save is the position in this list.
	 */
	private List<NodeList> savedSelections = new ArrayList<NodeList>();
	
	private SimpleParser() {
		
	}

	/**
	 * Builds the DOM once; the parser is only usable through this factory because the constructor
	 * is private.
	 */
	public static SimpleParser build(File file) throws SAXException, IOException, ParserConfigurationException {
		
		SimpleParser parser = new SimpleParser();
	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.doc = dbf.newDocumentBuilder().parse(file);

		return parser;
		
	}
	
	public void selectNodeList(String path) {
		// Replaces the whole current selection; narrowing steps taken since are lost unless saved.
		selectedNodes = (NodeList) evaluateXPath(path, doc, XPathConstants.NODESET);
	}

	/**
	 * A fresh XPath object is created per call from the shared factory; a malformed expression
	 * surfaces as an unchecked RuntimeException.
	 */
	private Object evaluateXPath(String xpath, Document doc, QName returnType) {
	    XPath xpr = xpf.newXPath();
	    try {
			XPathExpression expr = xpr.compile(xpath);
			return expr.evaluate(doc, returnType);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}
	
	public int getSelectedNodesCount() {

		return getSelectedNodesCount(null);
	
	}
	
	/**
	 * A null regex counts every node; otherwise String.matches needs the whole node name to match,
	 * so "item" counts "item" but not "items".
	 */
	public int getSelectedNodesCount(String regex) {
		
		if(null == regex) {
			return selectedNodes.getLength();
		} else {
			// count only matching nodes
			int count = 0;
			for(int i = 0; i < selectedNodes.getLength(); i++) {
				if(selectedNodes.item(i).getNodeName().matches(regex)) {
					count++;
				}
			}
			
			return count;
		}
	}
	
	public void selectChildNodesOf(int index) {
		// The child list includes text nodes such as whitespace (named "#text"), so indices and
		// the unfiltered count include them.
		selectedNodes = selectedNodes.item(index).getChildNodes();
	}
	
	/**
	 * Returns the first node whose whole name matches, or null when none does; textContent then
	 * fails with a NullPointerException.
	 */
	private Node getNode(String regex) {
		
		for(int i = 0; i < selectedNodes.getLength(); i++) {
			Node node = selectedNodes.item(i);
			if(node.getNodeName().matches(regex)) {
				return node;
			}
		}
		
		return null;
	}
	
	public int save() {
		savedSelections.add(selectedNodes);
		return savedSelections.size() - 1;
	}
	
	public void reset(int saved) {
		
		// Example: after saves 0, 1 and 2, reset(1) restores selection 1 and leaves only entry 0;
		// removal runs from the end so the remaining indices stay valid.
		if(saved >= savedSelections.size()) {
			throw new IllegalArgumentException("No saved node list with index: " + saved);
		}
		
		selectedNodes = savedSelections.get(saved);
		// clean the saved selections
		for(int i = savedSelections.size() - 1; i >= saved; i--)  {
			savedSelections.remove(i);
		}
		
	}
	
	public int readInt(String regex) {
		// Integer.parseInt throws NumberFormatException when the trimmed text is not a valid int.
		return Integer.parseInt(textContent(regex));
	}
	
	public double readDouble(String regex) {
		return Double.parseDouble(textContent(regex));
	}
	
	public long readLong(String regex) {
		return Long.parseLong(textContent(regex));
	}
	
	public String readString(String regex) {
		return textContent(regex);
	}
	
	public String textContent(String regex) {
		Node node = getNode(regex);
		return node.getTextContent().trim();
	}
}
