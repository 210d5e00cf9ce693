/*
 * Builds one cached Apache XML-RPC client factory from the port and server values in Config, and
 * uses it to pull files from the server through a Handlers proxy. fetch reads the cached field
 * directly, so getFactory must have run first. resetFactory drops the cache and builds the factory
 * again.
 */
package norsatro.xmlrpc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.util.ClientFactory;

import norsatro.Config;
import norsatro.SBConstants;

public class Client {
    /**
     * Shared by all callers. It stays null until getFactory succeeds, and stays null after a
     * malformed URL, so the next call tries again.
     */
    static ClientFactory factory = null;
    
    public static ClientFactory getFactory(){
        try {
            if(factory!=null) return factory;
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setReplyTimeout(SBConstants.timeoutMillis);
            config.setConnectionTimeout(SBConstants.timeoutMillis);
            Config c = new Config();
            int port = Integer.parseInt(c.getValue("port"));
            String server= c.getValue("server");            
            config.setServerURL(new URL("http://"+server+":"+port+"/xmlrpc"));
            // These three settings match the ones Server.start applies on the server side.
            config.setEnabledForExtensions(true);
            config.setEnabledForExceptions(true);
            config.setContentLengthOptional(false);
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            return factory = new ClientFactory(client);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    public static void fetch(File file){
        try {
            Handlers hs = (Handlers)factory.newInstance(Handlers.class);            
            byte[] bytes =  hs.fetch(file);
            // nothing to copy (no such file on the server, or a folder): no empty file in its place
            if(bytes==null) return;
            // Missing parent folders are created first, and the server's bytes replace any
            // existing local file.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public static void resetFactory(){
        factory = null;
        getFactory();
    }
}
