/*
 * Starts and stops the embedded XML-RPC web server and adapts the Apache servlet so that each
 * handler learns who is calling. For every HTTP request, newConfig stores the remote address in an
 * SBConfig. The processor factory then creates the handler, casts it to
 * RequestInitializableRequestProcessor and passes it that config through init. stop clears both
 * the local field and Common.xmlRpcServer.
 */
package norsatro.xmlrpc;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.ServletWebServer;
import org.apache.xmlrpc.webserver.XmlRpcServlet;
import org.apache.xmlrpc.webserver.XmlRpcServletServer;

import norsatro.Common;
import norsatro.Config;

/** Server side
 *
 */
public class Server {

    /**
     * Set by start and cleared by stop, and isRunning treats null as not running.
     */
    private static ServletWebServer webServer;

    public static void start() throws Exception {
        boolean paranoid = false;
        Config c = new Config();
        int port = Integer.parseInt(c.getValue("port"));
        SBXmlRpcServlet servlet = new SBXmlRpcServlet();

        webServer = new ServletWebServer(servlet, port);
        // Only the exact value "true" turns on paranoid mode, which accepts connections from the
        // accept_ip address alone. Any other value leaves the server open to all clients.
        if ("true".equals(c.getValue("paranoid"))) {
            webServer.setParanoid(true);
            webServer.acceptClient(c.getValue("accept_ip"));
        }
        // The extensions, exceptions and content-length flags here must match the client's,
        // because Client.getFactory sets the same three.
        XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) servlet.getXmlRpcServletServer().getConfig();
        serverConfig.setEnabledForExtensions(true);
        serverConfig.setEnabledForExceptions(true);
        serverConfig.setContentLengthOptional(false);
        webServer.start();
        Common.xmlRpcServer = webServer;
    }

    public static void stop() throws Exception {
        if (webServer != null) {
            webServer.shutdown();
        }
        webServer = null;
        Common.xmlRpcServer = null;
    }

    public static boolean isRunning() {
        try {
            // A port of zero or less counts as not running. Any exception during the check is
            // logged to stderr and also gives false.
            if (webServer == null || webServer.getPort() <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.err.println("server error:" + e.getMessage());
            return false;
        }
    }

    static public class SBConfig extends XmlRpcHttpRequestConfigImpl {

        private String clientIpAddress;

        public String getClientIpAddress() {
            return clientIpAddress;
        }

        public void setClientIpAddress(String pClientIpAddress) {
            clientIpAddress = pClientIpAddress;
        }
    }

    public static class SBXmlRpcServlet extends XmlRpcServlet {

        public SBXmlRpcServlet() {
            // RequestSpecificProcessorFactoryFactory builds a fresh handler for each request, so
            // state set through init is not shared between calls.
            RequestProcessorFactoryFactory factory = new RequestProcessorFactoryFactory.RequestSpecificProcessorFactoryFactory() {
                @Override
                protected Object getRequestProcessor(Class pClass,
                                                     XmlRpcRequest pRequest) throws XmlRpcException {
                    RequestInitializableRequestProcessor proc = (RequestInitializableRequestProcessor) super.getRequestProcessor(pClass, pRequest);
                    // Every mapped handler class must implement
                    // RequestInitializableRequestProcessor, or the cast above throws
                    // ClassCastException. The SBConfig cast holds because newConfig below always
                    // builds one.
                    proc.init((SBConfig) pRequest.getConfig());
                    return proc;
                }
            };
            setRequestProcessorFactoryFactory(factory);
        }

        @Override
        protected XmlRpcServletServer newXmlRpcServer(ServletConfig pConfig) throws XmlRpcException {
            return new XmlRpcServletServer() {
                @Override
                protected XmlRpcHttpRequestConfigImpl newConfig(HttpServletRequest pRequest) {
                    SBConfig config = new SBConfig();
                    // This is the IP of the direct peer, which HandlersImpl keeps as clientIP.
                    config.setClientIpAddress(pRequest.getRemoteAddr());
                    return config;
                }
            };
        }

        @Override
        protected PropertyHandlerMapping newPropertyHandlerMapping(URL url)
                throws IOException, XmlRpcException {
            PropertyHandlerMapping mapping = super.newPropertyHandlerMapping(url);
            return mapping;
        }
    }

    public static interface RequestInitializableRequestProcessor {

        /**
         * Runs once per request, before the handler method is called.
         */
        public void init(SBConfig pConfig);
    }
}
