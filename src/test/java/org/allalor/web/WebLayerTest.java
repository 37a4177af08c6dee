/*
 * Integration tests that load the dispatcher servlet context and drive it through MockMvc. They
 * post sleep commands, then poll the process endpoints until the expected JSON appears. The class
 * itself serves as a no-op command and as an evaluator fixed at 42, so one test can check a custom
 * evaluator end to end. await always polls with the shared session, so the caller's own processes
 * are those started with that session.
 */
package org.allalor.web;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.*;

import org.allalor.api.command.Command;
import org.allalor.api.notification.ProgressEvaluator;
import org.allalor.web.commandhandling.WebCommandGateway;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.*;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")
public class WebLayerTest implements Command, ProgressEvaluator {

    @Autowired
    private WebApplicationContext context;
    private MockMvc mvc;
    /**
     * Stands in for one caller; processes sent with a fresh session belong to another caller.
     */
    private final MockHttpSession session = new MockHttpSession();

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void sendAndQuery() throws Exception {
        MockHttpServletResponse response = send(session, "10", "-1"); // -1 throws, and still ends
        String ended = response.getHeader("X-Cortex-PID");
        assertTrue(response.getHeader("X-Cortex-Location").endsWith("/async/processes/" + ended));
        // Progress 100 means both commands were counted, including the failing one. The assertion
        // also expects the fetched process to report read as true.
        assertTrue(await("/async/processes/" + ended, "\"progress\" : 100").contains("\"read\" : true"));
        // 5000 ms keeps this process pending for the rest of the test.
        String running = send(session, "5000").getHeader("X-Cortex-PID");
        String theirs = send(new MockHttpSession(), "1").getHeader("X-Cortex-PID");
        // Polls the caller's list until the running process appears. That list must include the
        // ended process but not the one from the other session.
        String mine = await("/async/processes", running);
        assertTrue(mine.contains(ended) && !mine.contains(theirs));
        assertTrue(await("/async/processes?all=true", theirs).contains(running));
        // The pending list must show the still-running process and exclude the finished one.
        assertFalse(await("/async/processes?pending=true", running).contains(ended));
        // An empty expectation matches the first body returned, and for an unknown id that body
        // must be empty.
        assertEquals("", await("/async/processes/unknown", ""));
    }

    @Test
    public void gatewayWithHeadersAndEvaluator() throws Exception {
        // A single caller header X with value a, passed to the gateway alongside the request.
        Map<String, Collection<String>> caller = Collections.<String, Collection<String>>singletonMap("X", Arrays.asList("a"));
        HttpHeaders headers = context.getBean(WebCommandGateway.class)
                .send(new MockHttpServletRequest(), caller, (ProgressEvaluator) this, this).getHeaders();
        // Expects exactly three headers, including the X-Cortex-Location used next.
        assertEquals(3, headers.size());
        // Progress 42 comes from this class's evaluate once the single no-op command is handled.
        await(headers.getFirst("X-Cortex-Location"), "\"progress\" : 42");
    }

    @Override
    public void execute() {
    }

    @Override
    public int evaluate(int handled, int total) {
        return 42;
    }

    @Test
    public void processIdHeaderTagsTheLogs() throws Exception {
        // Captures the events of every logger under org.allalor so their MDC can be inspected.
        ListAppender<ILoggingEvent> log = new ListAppender<ILoggingEvent>();
        log.start();
        ((Logger) LoggerFactory.getLogger("org.allalor")).addAppender(log);
        // This request carries a PID header, so its first log event must hold _proc_id p1. The
        // following send has no such header, and its event must not hold one.
        mvc.perform(post("/example/sleep").param("millis", "1").header("X-Cortex-PID", "p1"));
        send(session, "1");
        assertEquals("p1", log.list.get(0).getMDCPropertyMap().get("_proc_id"));
        assertNull(log.list.get(1).getMDCPropertyMap().get("_proc_id"));
    }

    @Test
    public void jsonIsIndentedWithoutNullsWithIsoDates() throws Exception {
        // Expects the null field to be omitted, two-space indentation, and epoch 0 written as
        // ISO-8601 in UTC.
        assertEquals("{\n  \"date\" : \"1970-01-01T00:00:00.000+0000\"\n}",
                context.getBean(ObjectMapper.class).writeValueAsString(new Sample()));
    }

    public static class Sample {
        public String none;
        public Date date = new Date(0);
    }

    /**
     * Posts one sleep command per value under the given session and requires 202 Accepted.
     */
    private MockHttpServletResponse send(MockHttpSession s, String... millis) throws Exception {
        MockHttpServletResponse response = mvc.perform(post("/example/sleep").param("millis", millis).session(s))
                .andReturn().getResponse();
        assertEquals(202, response.getStatus());
        return response;
    }

    private String await(String url, String expected) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), always with the shared session. If
        // nothing matches, it fails with the URL as the message.
        for (int i = 0; i < 100; i++) {
            String body = mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString();
            if (body.contains(expected)) {
                return body;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(url);
    }
}
