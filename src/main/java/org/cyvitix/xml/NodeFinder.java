package org.cyvitix.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Finds the child elements of a node by name.
 *
 */
public class NodeFinder {
	/**
	 * When not null, only elements in this namespace match, by local name;
	 * when null, elements match by their node name.
	 */
	private String namespace;

	/**
	 * The text of the first child element of that name, trimmed, or null when
	 * there is none.
	 */
	public String getElementValue(Node node, String name) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (matches(n, name)) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	/**
	 * The child elements of that name, in document order.
	 */
	public NodeIterator getElements(final Node node, final String name) {
		Document doc = (node.getNodeType() == Node.DOCUMENT_NODE
			? (Document) node : node.getOwnerDocument());
		NodeFilter filter = new NodeFilter() {
			public short acceptNode(Node n) {
				return (n.getParentNode() == node && matches(n, name)
					? FILTER_ACCEPT : FILTER_SKIP);
			}
		};
		return ((DocumentTraversal) doc).createNodeIterator(
			node, NodeFilter.SHOW_ELEMENT, filter, false);
	}

	private boolean matches(Node n, String name) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		if (namespace == null) {
			return name.equals(n.getNodeName());
		}
		return namespace.equals(n.getNamespaceURI()) && name.equals(n.getLocalName());
	}

	public NodeFinder(String namespace) {
		this.namespace = namespace;
	}
}
