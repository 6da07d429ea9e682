/*
 * Turns each configuration-manager element under a node into a manager. For each element it loads
 * the class named by its class element, creates an instance with the no-argument constructor,
 * calls init with that element, and stores the result under the name init read.
 */
package org.cyvitix.config;

import java.util.HashMap;
import java.util.Map;

import org.cyvitix.util.Log;
import org.cyvitix.xml.NodeFinder;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Returns configuration managers from a given xml subtree.
 *
 */
public class ConfigurationManagerFactory {
    private NodeFinder finder;

    /**
     * Build a set of configuration managers (stored in a map keyed by name).
     */
    public Map build(Node cfg)
    throws ConfigurationException {
        Map cms = new HashMap();
        NodeIterator it = finder.getElements(cfg,"configuration-manager");
        for (Node n = it.nextNode(); n != null; n = it.nextNode()) {
            String className = finder.getElementValue(n,"class");
            // Checked before loading so the error names the missing element.
            if (className == null) {
                throw new ConfigurationException(
                    "configuration-manager missing required element 'class'");
            }
            try {
                ConfigurationManager mgr = (ConfigurationManager)Class.forName
                    (className).newInstance();
                mgr.init(n);
                // Managers with the same name overwrite each other, so the last one in document
                // order wins.
                cms.put(mgr.getName(),mgr);
                Log.trace("ConfigurationManagerFactory: " + mgr);
            } catch (InstantiationException exc) {
                Log.exception(exc,"instantiating ConfigurationManager");
                // The first failure ends the build; managers made before it are dropped with the
                // map.
                throw new ConfigurationException(exc);
            } catch (ClassNotFoundException exc) {
                Log.exception(exc,"instantiating ConfigurationManager");
                throw new ConfigurationException(exc);
            } catch (IllegalAccessException exc) {
                Log.exception(exc,"instantiating ConfigurationManager");
                throw new ConfigurationException(exc);
            }
        }
        return cms;
    }

    public ConfigurationManagerFactory() {
        finder = new NodeFinder(null);
    }
}
