/*
 * Compiles XSLT stylesheets, identified by string ids, into Templates and keeps them in a
 * synchronized cache. It hands out Transformers created from those Templates, or a plain
 * Transformer without a stylesheet. The single instance is created lazily by getInstance, and the
 * private constructor sets up the cache and the factory.
 */
package org.cyvitix.xml;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.cyvitix.config.Configurable;
import org.cyvitix.config.ConfigurationException;
import org.cyvitix.config.ConfigurationRegistry;
import org.cyvitix.util.Cache;
import org.cyvitix.util.FileCache;
import org.cyvitix.util.Log;
import org.cyvitix.util.SynchronizedCache;

/**
 *
 * Central point for XSLTransformation.
 */
public class XSLProxy implements Configurable {
  private static XSLProxy me;

  private Cache stylesheetCache;
  private TransformerFactory factory;

  /**
   * Get the singleton instance.
   */
  public static XSLProxy getInstance() {
    if (me == null) {
      me = new XSLProxy();
    }
    return me;
  }

  // ////////////////////////////////////////////////////////////
  public Templates getTemplates(String id) throws TransformerConfigurationException {
    Log.trace("getTemplate",id);

    // On a miss the id is used as the system id of a StreamSource, compiled once, and stored;
    // later calls reuse the compiled Templates.
    Templates preprocessed = (Templates)stylesheetCache.get(id);
    if (preprocessed == null) {
      Source xsl = new StreamSource(id);
      preprocessed = factory.newTemplates(xsl);
      stylesheetCache.put(id,preprocessed);
    }
    return preprocessed;
  }

  public Transformer getTransformer(String xslId) throws TransformerConfigurationException {
    Templates preprocessed = getTemplates(xslId);
    // A new Transformer is made on each call because JAXP Transformers are not meant to be shared
    // across threads, while Templates are.
    return preprocessed.newTransformer();
  }

  public Transformer newTransformer() throws TransformerConfigurationException {
    // A transformer with no stylesheet performs an identity copy of its source to its result.
    return factory.newTransformer();
  }

  // //////////////////////////////////////////////////////////////
  // configuration

  public void register(ConfigurationRegistry cr)
  throws ConfigurationException {
    // The stylesheet cache is registered under the name "FileCache".
    cr.register(stylesheetCache, "FileCache");
  }

  // /////////////////////////////////////////////
  /**
   * Default constructor.
   */
  private XSLProxy() {
    stylesheetCache = new SynchronizedCache(new FileCache());
    factory = TransformerFactory.newInstance();
  }
}
