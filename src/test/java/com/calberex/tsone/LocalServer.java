package com.calberex.tsone;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Local servers for the hosts that the code names: the hosts file (pom.xml, surefire) points
 * api.example and service.example at this machine, where an HTTPS server on port 443 answers
 * with a certificate that the JVM's HTTPS connections are made to trust.
 */
public final class LocalServer {
    private static HeldCertificate certificate;

    private LocalServer() {
    }

    /** An HTTPS server on port 443 of the address that the host name resolves to. */
    public static MockWebServer https(String host) throws IOException {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("api.example")
                    .addSubjectAlternativeName("service.example")
                    .build();
        }
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        MockWebServer mockServer = new MockWebServer();
        mockServer.useHttps(server.sslSocketFactory(), false);
        mockServer.start(InetAddress.getByName(host), 443);
        return mockServer;
    }
}
