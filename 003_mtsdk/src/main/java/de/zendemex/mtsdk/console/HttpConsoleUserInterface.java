/*
 * Serves the console tree over HTTP as XHTML pages, with one context handling every path. Each
 * request is mapped to a Session by a leading "/@id" segment, and the rest of the path is resolved
 * from the root item. The result is either a listing of the item with two levels below it or, for
 * an "@ACTION" path, the captured output of the created runner followed by the listing of the
 * session's last browsed directory. Sessions carry only their current directory between requests,
 * kept in a concurrent map shared by the pool threads that run the handler.
 */
package de.zendemex.mtsdk.console;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * implementation of a simple http server that publishes the ConsoleItems as HTML using an independent http server.
 */
class HttpConsoleUserInterface extends AbstractConsoleUserInterface {
    private static final Logger LOG = Logger.getLogger(HttpConsoleUserInterface.class.getCanonicalName());

    /**
     * Null when binding the port failed; dispose checks for that.
     */
    private final HttpServer server;

    public class Session {
        final String id;
        String requestPath;
        String currentDir;

        private Session(String id) {
            this.id = id;
        }

        /**
         * Set once the session has been stored or restored, so the log line appears only on the
         * first save of a new id.
         */
        private boolean saved = false;

        /**
         * Stores this object under its id, replacing any earlier entry, so later requests copy
         * their currentDir from it.
         */
        public void save() {
            sessionMap.put(id, this);
            if (!saved) {
                saved = true;
                Logger.getLogger(Session.class.getCanonicalName()).info("saved new session : " + this);
            }
        }

        @Override
        public String toString() {
            return new ParameterStringBuilder(this)
                    .add("id", id).add("currentPath", currentDir).toString();
        }

        public String getCurrentBasePath() {
            return "/@" + id + currentDir;
        }

        /**
         * Adds a trailing slash so child ids can be appended, e.g. "/x" becomes "/x/" while "/x/"
         * stays unchanged.
         */
        public void updateCurrentDir() {
            currentDir = requestPath.endsWith("/") ? requestPath : requestPath + "/";
        }
    }

    /**
     * interface to display the ConsoleAction also after page refreshs
     */
    interface HttpInteraction {
        /**
         * prints via the element the UI to the console action. The path will be removed after the element was closed.
         *
         * @param element the element to print the action UI
         * @param path    path buffer that holds the path that refheres to the action. This path could changed by the operation, but will be removed after the element was printed
         */
        void printHttp(SimpleXMLGenerator.Element element, StringBuffer path);
    }

    /**
     * Each request creates its own stream writer from this factory.
     */
    private final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
    /**
     * Concurrent because the handler runs on pool threads; entries are written only by
     * Session.save.
     */
    private final Map<String, Session> sessionMap = new ConcurrentHashMap<>();

    private Session getSession(HttpExchange http) {
        String requestPath = http.getRequestURI().normalize().getPath();
        Session session = null;

        if (requestPath.startsWith("/@")) {
            int pos = requestPath.indexOf("/", 2);
            String id;
            if (pos == -1) {
                id = requestPath.substring(2);
                requestPath = "/";
            } else {
                id = requestPath.substring(2, pos);
                requestPath = requestPath.substring(pos);
            }

            Session stored = sessionMap.get(id);
            if (stored != null) {
                // A new Session object is built per request and only currentDir is copied, so
                // changes reach the map only through save.
                session = new Session(id);
                session.currentDir = stored.currentDir;
                session.saved = true;
            }
        }

        if (session == null) {
            String id = createNewSessionId();
            session = new Session(id);
        }

        session.requestPath = requestPath;

        return session;
    }

    /**
     * Atomic because concurrent requests may create sessions at the same time.
     */
    AtomicInteger sessionCounter = new AtomicInteger();

    /**
     * Hex of a running counter: the first ids are "0", "1" and so on, and the 27th is "1a".
     */
    private String createNewSessionId() {
        return Integer.toHexString(sessionCounter.getAndIncrement());
    }


    /**
     * params is the port number; a non-numeric value throws NumberFormatException from parseInt,
     * while a bind failure is only logged and leaves the interface without a server.
     */
    public HttpConsoleUserInterface(ResolvingConsoleItem rootItem, String params) {
        super(rootItem);
        int port = Integer.parseInt(params);

        HttpServer server;
        try {
            // Backlog 0 lets the system choose its default queue length.
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            LOG.warning("could not create http console user interface : " + e);
            this.server = null;
            return;
        }

        this.server = server;

        LOG.info("started http console at http://localhost:" + port + ".");

        // One handler for every path; all routing is done by getSession and the root item's path
        // resolution.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange http) throws IOException {
                Headers headers = http.getResponseHeaders();
                OutputStream os = http.getResponseBody();

                Session session = getSession(http);

                // With ConsoleController's root, an "@ACTION" segment makes this call create a new
                // runner item rather than find an existing one.
                ConsoleItem item = rootItem.getConsoleItemByPath(session.requestPath);

                if (item == null) {
                    // Headers must be added before sendResponseHeaders; length 0 selects chunked
                    // transfer so the body can be streamed.
                    headers.add("Content-Type", "text/plain");
                    http.sendResponseHeaders(404, 0);
                    PrintWriter printWriter = new PrintWriter(os);
                    printWriter.println("could not find " + session.requestPath);
                    printWriter.flush();
                } else {
                    headers.add("Content-Type", "text/html");
                    http.sendResponseHeaders(200, 0);

                    try {
                        XMLStreamWriter writer = outputFactory.createXMLStreamWriter(os, "UTF-8");

                        SimpleXMLGenerator generator = new SimpleXMLGenerator(writer);

                        // The head/title/body chain leaves e pointing at a plain element for body;
                        // all elements share one writer.
                        SimpleXMLGenerator.Element e = generator.createTopElement("http://www.w3.org/1999/xhtml", "html");
                        e.attribute("lang", "en");

                        e = e.element("head").element("title").text(item.getName())
                                .parent().parent().element("body");

                        // Action pages run the action and then redraw the last browsed directory
                        // without updating currentDir, so links stay relative to that directory.
                        if (item instanceof ActionRunnerItem) {
                            outActionItem(http, item, e);

                            if (session.currentDir != null) {
                                e.single("hr");
                                ConsoleItem lastItem = rootItem.getConsoleItemByPath(session.currentDir);
                                outItem(lastItem, e, session);
                            }
                        } else {
                            // Only plain item pages move the session's directory and store the
                            // session.
                            session.updateCurrentDir();
                            session.save();
                            outItem(item, e, session);
                        }
                        // Closes body and html; each element() must be matched by one parent(),
                        // since nesting lives only in the writer.
                        e.parent().parent();

                        try {
                            // Closing the stream writer does not close os, which is closed below
                            // for both branches.
                            writer.close();
                        } catch (XMLStreamException e1) {
                            e1.printStackTrace();
                        }
                    } catch (Throwable e2) {
                        // The 200 status is already sent at this point, so a failure can only be
                        // printed and leaves a truncated page.
                        e2.printStackTrace();
                    }
                }

                os.close();
                http.close();
            }
        });

        // Requests run on a cached pool whose threads are numbered HttpConsoleThread0,
        // HttpConsoleThread1 and so on.
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            AtomicInteger idCounter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("HttpConsoleThread" + idCounter.getAndIncrement());
                return thread;
            }
        }));

        server.start();
    }

    /**
     * Runs the action into a buffer before anything reaches the page, so its output becomes one
     * escaped text node; output produced before an exception is still shown, followed by the stack
     * trace in a pre block.
     */
    private void outActionItem(HttpExchange http, ConsoleItem item, SimpleXMLGenerator.Element e) {
        Throwable thrown = null;

        StringWriter stringWriter = new StringWriter();
        PrintWriter w = new PrintWriter(stringWriter);
        try {
            ((ActionRunnerItem) item).run(w);
        } catch (Throwable e2) {
            thrown = e2;
        }

        if (stringWriter.getBuffer().length() > 0) {
            e.text(stringWriter.getBuffer().toString());
        }

        if (thrown != null) {
            e.single("hr");
            e.element("h3").text("exception:").parent();

            StringWriter stackTrace = new StringWriter();
            PrintWriter stackTraceWriter = new PrintWriter(stackTrace);
            thrown.printStackTrace(stackTraceWriter);
            e.element("pre").text(stackTrace.getBuffer().toString()).parent();
        }
    }

    /**
     * Depth 1 shows the item, its children and its grandchildren. writeChildren restores the path
     * buffer, so after writeItem it again holds the item's own base path, and "../" appended to it
     * links to the parent, which getSession normalizes.
     */
    private void outItem(ConsoleItem item, SimpleXMLGenerator.Element e, Session session) {
        StringBuffer path = new StringBuffer(session.getCurrentBasePath());
        writeItem(item, e, 1, path);

        if (item.getParent() != null) {
            e.single("hr");
            e.element("a").attribute("href", path + "../").text("goto parent").parent();
        }
    }

    /**
     * The root item (no parent) prints no name; other items print their name as a link to their
     * own path when they have children, or as plain text otherwise. Children are written only
     * while depth is at least 0: depth 1 writes children at 0, those write grandchildren at -1,
     * which stop there.
     */
    private void writeItem(ConsoleItem item, SimpleXMLGenerator.Element element, int depth, StringBuffer path) {
        boolean hasChildren = item.hasChildren();
        if (item.getParent() != null) {
            if (hasChildren) {
                element.element("a").attribute("href", path.toString()).text(item.getName()).parent();
            } else {
                element.text(item.getName());
            }
        }

        Collection<? extends ConsoleAction> actions = item.getActions();

        if (!actions.isEmpty()) {
            element = element.element("ul").attribute("style", "font-size:80%;background-color:lightgrey;");
            for (ConsoleAction i : actions) {
                element = element.element("li");
                element.attribute("title", i.getDescription());

                if (i instanceof HttpInteraction) {
                    // Appends "@ACTION/" so a link such as "/@0/x/@ACTION/name" resolves to the
                    // action's runner, then cuts the buffer back to its earlier length after the
                    // call.
                    int l = path.length();
                    path.append("@ACTION/");
                    ((HttpInteraction) i).printHttp(element, path);
                    path.delete(l, path.length());
                } else {
                    element.text(i.getName());
                }

                element = element.parent();
            }

            element = element.parent();
        }

        if (hasChildren && depth >= 0) {
            element = element.element("ul");

            writeChildren(item, element, depth, path);

            element = element.parent();
        }
    }

    /**
     * Hidden children are skipped entirely; each visible child's id plus '/' is appended for its
     * subtree and removed again, so every sibling starts from the parent's path.
     */
    private void writeChildren(ConsoleItem item, SimpleXMLGenerator.Element element, int depth, StringBuffer path) {
        int i = path.length();
        for (ConsoleItem c : item.getChildren()) {
            if (c.isHidden()) {
                continue;
            }
            path.append(c.getId()).append('/');

            element = element.element("li").attribute("title", c.getDescription());
            writeItem(c, element, depth - 1, path);
            path.delete(i, path.length());
            element = element.parent();
        }
    }

    @Override
    public void dispose() {
        // Stops at once without waiting for running exchanges; does nothing if the server could
        // not be created.
        if (server != null) {
            server.stop(0);
        }
    }

}
