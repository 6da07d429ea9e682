/*
 * Tests XMLProxy, XSLProxy and XSLTProcessor against files written to the temporary directory. It
 * covers cached documents that callers can't alter and that reload when their file changes,
 * stylesheets compiled once, and transforms with a given, an associated or no stylesheet.
 */
package org.cyvitix.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlTest {
	/**
	 * A text-output stylesheet that prints the whole document's text in brackets, so "<a>b</a>"
	 * becomes "[b]".
	 */
	private static final String XSL = "<xsl:stylesheet version='1.0' "
		+ "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
		+ "<xsl:template match='/'>[<xsl:value-of select='.'/>]</xsl:template></xsl:stylesheet>";

	/**
	 * Files use fixed names in the temp directory, so writing the same name again replaces the
	 * earlier content.
	 */
	static File write(String name, String text) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), "xmltest-" + name);
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	@Test
	public void xmlProxyReadsAndCachesDocuments() throws Exception {
		File file = write("doc.xml", "<doc>one</doc>");
		XMLProxy proxy = XMLProxy.getInstance();
		Document first = proxy.getDocument(file.getPath());
		assertEquals("one", first.getDocumentElement().getTextContent());
		// Changing the returned document must not change the cached one; the second read, through
		// a file: URL for the same file, still shows 'one'.
		first.getDocumentElement().setTextContent("changed by caller");
		Document second = proxy.getDocument(file.toURI().toURL());
		assertEquals("one", second.getDocumentElement().getTextContent());

		write("doc.xml", "<doc>two</doc>");
		// The timestamp is moved back so the change is seen even where file times are coarse.
		file.setLastModified(file.lastModified() - 5000);
		assertEquals("two", proxy.getDocument(file.getPath()).getDocumentElement().getTextContent());
		// A new document starts with no root element.
		assertNull(proxy.newDocument().getDocumentElement());
	}

	@Test
	public void xslProxyCompilesAndCachesStylesheets() throws Exception {
		String xsl = write("style.xsl", XSL).getPath();
		XSLProxy proxy = XSLProxy.getInstance();
		// The same path yields the same compiled Templates object.
		assertSame(proxy.getTemplates(xsl), proxy.getTemplates(xsl));
		StringWriter out = new StringWriter();
		proxy.getTransformer(xsl).transform(new StreamSource(new java.io.StringReader("<a>b</a>")), new StreamResult(out));
		assertEquals("[b]", out.toString());
		out = new StringWriter();
		proxy.newTransformer().transform(new StreamSource(new java.io.StringReader("<a>b</a>")), new StreamResult(out));
		// Without a stylesheet the transformer copies the input, so the output ends with the
		// original element after any XML declaration.
		assertTrue(out.toString(), out.toString().endsWith("<a>b</a>"));
	}

	@Test
	public void xsltProcessorTransformsWithTheGivenOrAssociatedStylesheet() throws Exception {
		File xsl = write("processor.xsl", XSL);
		XSLTProcessor processor = new XSLTProcessor();
		// The output method is read from the stylesheet's xsl:output element.
		assertEquals("text", processor.getOutputMethod(xsl.getPath()));

		Document doc = XMLProxy.getInstance().newDocument();
		doc.appendChild(doc.createElement("a")).setTextContent("given");
		StringWriter out = new StringWriter();
		processor.process(doc, out, xsl.getPath());
		assertEquals("[given]", out.toString());

		// The stylesheet is named by an xml-stylesheet processing instruction, which process uses
		// when it is given no stylesheet.
		File associated = write("associated.xml", "<?xml-stylesheet type='text/xsl' href='" + xsl.toURI() + "'?><a>associated</a>");
		out = new StringWriter();
		processor.process(XMLProxy.getInstance().getDocument(associated.getPath()), out);
		assertEquals("[associated]", out.toString());

		out = new StringWriter();
		processor.process(doc, out);
		// With no stylesheet given or associated, the document is copied out as XML.
		assertTrue(out.toString(), out.toString().endsWith("<a>given</a>"));
	}
}
