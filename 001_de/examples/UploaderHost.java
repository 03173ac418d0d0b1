import de.zendemex.mtide.MTIDEUploader;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * An example host of the upload wizard applet MTIDEUploader (not part of the product): it gives
 * the applet its parameters (jnlp.lesscms.root, jnlp.lesscms.apisecret,
 * jnlp.mtide.context.projectid, jnlp.mtide.context.projectname, ...) from key=value arguments or
 * system properties, shows it in a window and prints the page the applet sends the browser to.
 *
 * java -cp "$CP" 001_de/examples/UploaderHost.java jnlp.lesscms.root=http://127.0.0.1:45717/ ...
 */
@SuppressWarnings("removal")
public class UploaderHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String arg : args) {
			String[] keyValue = arg.split("=", 2);
			if (keyValue.length == 2) {
				parameters.put(keyValue[0], keyValue[1]);
			}
		}
		// the applet names its page's functions as javascript: URLs, which only a browser knows
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				throw new UnsupportedOperationException(u.toString());
			}
		});
		AppletContext browser = (AppletContext) Proxy.newProxyInstance(UploaderHost.class.getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, methodArgs) -> {
					if (method.getName().equals("showDocument")) {
						System.out.println("the applet shows the page " + methodArgs[0]);
					}
					return null;
				});
		MTIDEUploader applet = new MTIDEUploader();
		applet.setStub(new AppletStub() {
			public String getParameter(String name) {
				return parameters.getOrDefault(name, System.getProperty(name));
			}
			public AppletContext getAppletContext() {
				return browser;
			}
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return null;
			}
			public URL getCodeBase() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		EventQueue.invokeLater(() -> {
			JFrame frame = new JFrame("MTIDEUploader");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(applet);
			frame.setSize(800, 600);
			frame.setVisible(true);
		});
	}
}
