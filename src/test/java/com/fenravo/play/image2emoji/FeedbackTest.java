package com.fenravo.play.image2emoji;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

import example.feedback.MailEndpoint;

/** The feedback screen against the mail endpoint stand-in, which https URLs are routed to here. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    static final String PORT = "feedback.endpoint.port";
    MailEndpoint endpoint;

    /** Routes every https URL to the port in the system property PORT on this machine. */
    @BeforeClass
    public static void routeToThisMachine() {
        try {
            // Returning null for other protocols leaves them to the JVM's built-in handlers, so
            // the http connection opened below is not rerouted again.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The port is read on each connection, not when the factory is installed, so
                    // each test can point it somewhere new. url.getFile() keeps the path and
                    // query.
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // A JVM takes one factory: it was set by an earlier run of this class.
        }
    }

    @After
    public void stop() {
        // The field is null when a test never starts an endpoint, as in the unreachable case.
        if (endpoint != null) endpoint.stop();
    }

    @Test
    public void sendDeliversTheMailAndCloses() throws Exception {
        endpoint = new MailEndpoint();
        System.setProperty(PORT, String.valueOf(endpoint.port()));
        feedback screen = Robolectric.setupActivity(feedback.class);
        ((TextView) screen.findViewById(R.id.feed_mess)).setText("Nice app");
        ((TextView) screen.findViewById(R.id.feed_email)).setText("me@mail.example");
        screen.findViewById(R.id.feed_send).performClick();
        // Waits, idling the main looper, until the screen calls finish after the send.
        ConverterTest.await(screen::isFinishing);
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        assertEquals(1, endpoint.mails().size());
        Map<String, String> mail = endpoint.mails().get(0);
        assertEquals("feedback@mail.example", mail.get("to"));
        assertEquals("image2emoji", mail.get("subject"));
        // The typed message arrives with "Appmaker" joined directly in front of it, with no
        // separator.
        assertEquals("AppmakerNice app", mail.get("message"));
        assertEquals("me@mail.example", mail.get("from"));
    }

    @Test
    public void emptyMessageIsRefusedUntilTyped() throws Exception {
        endpoint = new MailEndpoint();
        System.setProperty(PORT, String.valueOf(endpoint.port()));
        feedback screen = Robolectric.setupActivity(feedback.class);
        Button send = screen.findViewById(R.id.feed_send);
        send.performClick();
        // An empty message is refused on the spot by relabelling the button, not by sending.
        assertEquals("Please Write Message", send.getText().toString());
        // Gives a stray request time to reach the endpoint before the test checks that nothing was
        // delivered.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(endpoint.mails().isEmpty());
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.feed_mess)).setText("x");
        // Typing text puts the Send label back.
        assertEquals("Send", send.getText().toString());
    }

    @Test
    public void unreachableEndpointToastsTheErrorAndStays() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed at once, leaving a free port that nothing listens on, so the
            // screen's connection is refused.
            closed = socket.getLocalPort();
        }
        System.setProperty(PORT, String.valueOf(closed));
        feedback screen = Robolectric.setupActivity(feedback.class);
        ((TextView) screen.findViewById(R.id.feed_mess)).setText("Nice app");
        screen.findViewById(R.id.feed_send).performClick();
        ConverterTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The toast carries the connection error's text, and only the "Connect" substring is
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
        assertFalse(screen.isFinishing());
    }
}
