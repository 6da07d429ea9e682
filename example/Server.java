import java.util.Iterator;
import java.util.Map;

import org.cyvitix.config.ConfigurationManager;
import org.cyvitix.config.ConfigurationManagerFactory;
import org.cyvitix.util.MinMaxPool;
import org.cyvitix.xml.XMLProxy;
import org.cyvitix.xml.XSLTProcessor;
import org.w3c.dom.Document;

/**
 * The caller's part: builds the managers that a configuration XML names,
 * registers the library's own configurables with each, and stays up.
 * Usage: java Server [config.xml]
 */
public class Server {
	public static void main(String[] args) throws Exception {
		String config = (args.length > 0 ? args[0] : "example/config.xml");
		Document doc = XMLProxy.getInstance().getDocument(config);
		Map managers = new ConfigurationManagerFactory().build(doc.getDocumentElement());
		XSLTProcessor xslt = new XSLTProcessor();
		MinMaxPool pool = new MinMaxPool("java.lang.StringBuffer");
		for (Iterator it = managers.values().iterator(); it.hasNext();) {
			ConfigurationManager manager = (ConfigurationManager) it.next();
			manager.register(XMLProxy.getInstance(), "xml");
			manager.register(xslt, "xslt");
			manager.register(pool, "pool");
			System.out.println(manager + " " + manager.getConfigurableNames());
		}
		System.out.println("running; stop with Ctrl-C");
		Thread.currentThread().join();
	}
}
