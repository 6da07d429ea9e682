/*
 * Parses XML documents through a pool of namespace-aware DOM builders and caches the results: ids
 * and file URLs share one cache, other URLs use a second one. The single instance is created
 * lazily by getInstance. The private constructor builds both caches and the builder pool, so every
 * public method depends on it having run. Callers of getDocument always receive a deep clone,
 * never the cached Document itself. register exposes the getDocument operation and both caches to
 * a configuration registry.
 */
package org.cyvitix.xml;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cyvitix.config.Configurable;
import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.config.OperationInfo;
import org.cyvitix.util.Cache;
import org.cyvitix.util.FileCache;
import org.cyvitix.util.LRUCache;
import org.cyvitix.util.Pool;
import org.cyvitix.util.SynchronizedCache;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Central point for I/O of Documents.
 * 
 */
public class XMLProxy implements Configurable {
	private static XMLProxy me;

	private Pool builderPool;
	private Cache fileCache, resourceCache;

	/**
	 * Get the singleton instance.
	 */
	public static XMLProxy getInstance() {
		// Created on the first call and reused by every later call.
		if (me == null) {
			me = new XMLProxy();
		}
		return me;
	}

	// ////////////////////////////////////////////////////////////
	/**
	 * Access to XML Documents.
	 */
	public Document getDocument(String id) throws SAXException, IOException {
		// On a miss the document is parsed and stored. The deep clone returned below lets callers
		// change their copy without altering the cached one.
		Document doc = (Document) fileCache.get(id);
		if (doc == null) {
			doc = readDocument(id);
			fileCache.put(id, doc);
		}
		return (Document) doc.cloneNode(true);
	}

	public Document readDocument(String id) throws SAXException, IOException {
		// The builder is borrowed from the pool and returned in the finally block, so it goes back
		// even when parse throws.
		DocumentBuilder builder = (DocumentBuilder) builderPool.get();
		try {
			return builder.parse(id);
		} finally {
			builderPool.release(builder);
		}
	}
	
	public Document readDocument(URL url) throws SAXException, IOException {
		return readDocument(url.toString());
	}

	public Document getDocument(URL url) throws SAXException, IOException {
		if ("file".equals(url.getProtocol())) {
			// File URLs go through the string-id path, so they share fileCache entries with plain
			// string ids.
			return getDocument(url.toString()); // support of id for files
		} else {
			// Other protocols are keyed by the URL object itself in the separate resource cache.
			Document doc = (Document) resourceCache.get(url);
			if (doc == null) {
				doc = readDocument(url);
				resourceCache.put(url, doc);
			}
			return (Document) doc.cloneNode(true);
		}
	}

	public Document newDocument() {
		DocumentBuilder builder = (DocumentBuilder) builderPool.get();
		try {
			return builder.newDocument();
		} finally {
			builderPool.release(builder);
		}
	}

	// //////////////////////////////////////////////////////////////
	// configuration

	public void register(ConfigurationRegistry cr) throws ConfigurationException {
		cr.register(new OperationInfo("getDocument", "get XML document",
				Document.class, new Class[] { String.class }));
		// Both caches are registered under fixed names, so they can be reached through the
		// configuration registry.
		cr.register(fileCache, "FileCache");
		cr.register(resourceCache, "ResourceCache");
	}

	// /////////////////////////////////////////////
	/**
	 * Default constructor.
	 */
	private XMLProxy() {
		fileCache = new SynchronizedCache(new FileCache());
		resourceCache = new SynchronizedCache(new LRUCache());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// These turn off external general and parameter entities and external DTD loading. A
			// parser that does not support one of these features ends construction with a
			// RuntimeException.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("incompatible XML library!");
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);

		Method method;
		try {
			// The pool gets the factory, its no-argument newDocumentBuilder method and an empty
			// argument array.
			method = DocumentBuilderFactory.class.getMethod("newDocumentBuilder");
			builderPool = new Pool(factory, method, new Object[0]);
		} catch (NoSuchMethodException e) {
			// will never occur!
			throw new RuntimeException("incompatible XML library!");
		}
	}
}
