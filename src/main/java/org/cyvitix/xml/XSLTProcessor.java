package org.cyvitix.xml;

import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyvitix.config.Configurable;
import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.util.Log;

/**
 * Processes various combinations of XML input and XSL transformations.
 * 
 */
public class XSLTProcessor implements Configurable {

	private XSLProxy xslproxy;

	private TransformerFactory factory;

	/**
	 * Default constructor.
	 */
	public XSLTProcessor() {
		xslproxy = XSLProxy.getInstance();
		// This factory is used only to look up associated stylesheets; transformations go through
		// the shared XSLProxy.
		factory = TransformerFactory.newInstance();
	}

	/**
	 * Process the specified XML w/o stylesheet, shortcut for
	 * {@link #process(Source,Result) process(new DOMSource(xml),new StreamResult(out))}
	 */
	public void process(org.w3c.dom.Node xml, Writer out)
			throws javax.xml.transform.TransformerException {
		process(new DOMSource(xml), new StreamResult(out));
	}

	/**
	 * Process the specified XML w/ given stylesheet, shortcut for
	 * {@link #process(Source,Result,String) process(new DOMSource(xml),new StreamResult(out),stylesheet)}
	 */
	public void process(org.w3c.dom.Node xml, Writer out, String stylesheet)
			throws javax.xml.transform.TransformerException {
		process(new DOMSource(xml), new StreamResult(out), stylesheet);
	}

	/**
	 * Process the specified XML w/ an associated stylesheet, or w/o
	 * stylesheet if none is associated.
	 */
	public void process(javax.xml.transform.Source xml, javax.xml.transform.Result target) throws javax.xml.transform.TransformerException {
		// Null covers both a document with no associated stylesheet and a lookup that failed with
		// a configuration error.
		String xsl = getAssociatedStylesheet(xml);
		if (xsl == null) {
			Log.warning("no associated stylesheet: " + xml.getSystemId());
			// With no stylesheet, the input is copied to the target unchanged.
			Transformer copy = xslproxy.newTransformer();
			copy.transform(xml, target);
		} else {
			process(xml, target, xsl);
		}
	}

	/**
	 * Get the stylesheet, that's associated to the specified XML, without
	 * media, title or charset attribute.
	 */
	public String getAssociatedStylesheet(Source xml)
			throws javax.xml.transform.TransformerConfigurationException {
		return getAssociatedStylesheet(xml, null, null, null);
	}

	/**
	 * Get the stylesheet, that's associated to the specified XML by the
	 * specified type-description.
	 */
	public String getAssociatedStylesheet(Source xml, String media,
			String title, String charset)
			throws javax.xml.transform.TransformerConfigurationException {
		Source xsl;
		try {
			xsl = factory.getAssociatedStylesheet(xml, media, title, charset);
		} catch (javax.xml.transform.TransformerConfigurationException exc) {
			// A configuration error is treated like no associated stylesheet, so processing falls
			// back to the identity copy.
			xsl = null;
		}
		if (xsl == null) {
			return null;
		}
		// Only the system id is kept; it becomes the cache key when the stylesheet is later loaded
		// through XSLProxy.
		return xsl.getSystemId();
	}

	/**
	 * Process the specified XML w/ the stylesheet having got the specified ID.
	 */
	public void process(Source xml, Result target, String stylesheet)
			throws javax.xml.transform.TransformerException {
		Transformer transformer = xslproxy.getTransformer(stylesheet);
		transformer.transform(xml, target);
	}


	public String getOutputMethod(String stylesheet) throws TransformerConfigurationException {
		// Reads the xsl:output method value, for example "html", from the cached Templates without
		// running a transformation.
		return xslproxy.getTemplates(stylesheet).getOutputProperties().getProperty("method");
	}
	
	// /////////////////////////////////////////////////////////////////
	protected Transformer getTransformer(String stylesheet)
			throws javax.xml.transform.TransformerConfigurationException {
		return xslproxy.getTransformer(stylesheet);
	}

	public void register(ConfigurationRegistry cr)
			throws ConfigurationException {
		// XSLProxy is a singleton, so every processor registers the same instance.
		cr.register(xslproxy, "XSLProxy");
	}

}
