/*
 * Starts a JDK-based Jersey HTTP server at the URI in system property gateway.uri, or a local
 * default on port 8080, serving the JAX-RS resources found under package co.id.ez.
 */
package co.id.ez.gateway;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import java.net.URI;

public class Gateway {
    public static void main(String[] args) {
        URI tUri = URI.create(System.getProperty("gateway.uri", "http://localhost:8080/"));
        // The server object is not kept, so main returns at once while the server goes on serving
        // on its own threads.
        JdkHttpServerFactory.createHttpServer(tUri, new ResourceConfig().packages("co.id.ez"));
    }
}
