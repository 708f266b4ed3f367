/*
 * Checks that the SMS client's responses are filled by this project's unmarshallers, using a local
 * MockWebServer as the endpoint. send points each request at the server over plain HTTP, queues
 * one JSON answer, and runs the request through a DefaultAcsClient built on the Compatible client
 * type. Each test then reads fields back from the typed response. setUp and tearDown start and
 * stop a fresh server for every test, so queued answers never carry over between tests.
 */
package com.aliyuncs.dysmsapi.transform.v20170525;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyuncs.AcsRequest;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.AddSmsTemplateRequest;
import com.aliyuncs.dysmsapi.model.v20170525.AddSmsTemplateResponse;
import com.aliyuncs.dysmsapi.model.v20170525.QuerySmsSignRequest;
import com.aliyuncs.dysmsapi.model.v20170525.QuerySmsSignResponse;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The SMS client answering through the project's unmarshallers, against a local server. */
public class SmsResponseUnmarshallerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private <T extends AcsResponse> T send(AcsRequest<T> request, String json) throws Exception {
        // The endpoint is the local server's host:port, so no outside service is contacted; the
        // server answers whatever request arrives with the queued body.
        request.setSysEndpoint(server.getHostName() + ":" + server.getPort());
        request.setSysProtocol(ProtocolType.HTTP);
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
        // The mock server does not verify the signature made from these keys, so any values work.
        DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", "key-id", "key-secret");
        // HttpURLConnection, as on Android, whose own org.apache.http classes clash with the Apache client.
        HttpClientConfig config = HttpClientConfig.getDefault();
        config.setClientType(HttpClientType.Compatible);
        profile.setHttpClientConfig(config);
        return new DefaultAcsClient(profile).getAcsResponse(request);
    }

    @Test
    public void addSmsTemplateFillsTheResponse() throws Exception {
        AddSmsTemplateRequest request = new AddSmsTemplateRequest();
        request.setTemplateName("welcome");
        AddSmsTemplateResponse response = send(request,
                "{\"RequestId\":\"r1\",\"TemplateCode\":\"SMS_1\",\"Code\":\"OK\",\"Message\":\"done\"}");

        RecordedRequest sent = server.takeRequest();
        // The action may travel in the query string or in the form body, so both are joined before
        // the check.
        assertTrue((sent.getPath() + sent.getBody().readUtf8()).contains("Action=AddSmsTemplate"));
        assertEquals("r1", response.getRequestId());
        assertEquals("SMS_1", response.getTemplateCode());
        assertEquals("OK", response.getCode());
        assertEquals("done", response.getMessage());
        // The project's unmarshallers, not the SMS jar's copies, are the ones on the class path.
        for (Class<?> type : new Class<?>[] {AddSmsTemplateResponseUnmarshaller.class, ModifySmsSignResponseUnmarshaller.class,
                ModifySmsTemplateResponseUnmarshaller.class, QuerySmsSignResponseUnmarshaller.class}) {
            // A class loaded from a jar would report the jar's path here, so the suffix check
            // shows which copy the class loader picked.
            assertTrue(type.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith("/target/classes/"));
        }
    }

    @Test
    public void querySmsSignReadsTheStatusAsInteger() throws Exception {
        QuerySmsSignRequest request = new QuerySmsSignRequest();
        request.setSignName("shop");
        QuerySmsSignResponse response = send(request, "{\"RequestId\":\"r2\",\"Code\":\"OK\",\"Message\":\"OK\","
                + "\"SignStatus\":2,\"Reason\":\"blurred\",\"SignName\":\"shop\",\"CreateDate\":\"2024-01-02 03:04:05\"}");

        // SignStatus 2 in the JSON must come back as an Integer.
        assertEquals(Integer.valueOf(2), response.getSignStatus());
        assertEquals("blurred", response.getReason());
        assertEquals("shop", response.getSignName());
        // CreateDate stays the raw string from the JSON, with no date parsing.
        assertEquals("2024-01-02 03:04:05", response.getCreateDate());
    }
}
