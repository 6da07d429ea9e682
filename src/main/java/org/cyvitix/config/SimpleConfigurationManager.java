package org.cyvitix.config;

import org.cyvitix.util.Log;

/**
 * Configuration manager that only traces each configurable registered
 * with it.
 *
 */
public class SimpleConfigurationManager extends AbstractConfigurationManager {
    /**
     * Only logs the name; the holder has already stored the configurable and its metadata.
     */
    public void register(ConfigurableInfo info)
    throws ConfigurationException {
        Log.trace("SimpleConfigurationManager got configurable: "
            + info.getName());
    }
}
