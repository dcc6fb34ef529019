/*
 * Checks that an agent message read from a socket is printed as "Title:", "Content:" and "IP
 * List:" lines. The first test runs CommServer.main on its own thread and connects to it on
 * loopback port 5488. The second hands an accepted socket straight to JavaSocket and ends the
 * stream partway through a message. Both tests send System.out to an in-memory stream, so the
 * assertions read what was printed, and put the real stream back in a finally block.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CommServerTest
{
    @Test
    public void printsAnAgentMessageItReceives() throws Exception
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try
        {
            // CommServer.main serves connections on its own thread. Marking that thread as a
            // daemon keeps it from holding the JVM open once the tests end.
            Thread server = new Thread(() -> {
                try
                {
                    CommServer.main(new String[0]);
                } catch (Exception e)
                {
                }
            });
            server.setDaemon(true);
            server.start();

            Socket socket = null;
            // The server may not be listening yet, so the connect is retried up to 100 times, 50
            // ms apart (about 5 s). If every try is refused, socket stays null and the next line
            // throws.
            for (int i = 0; socket == null && i < 100; i++)
            {
                try
                {
                    socket = new Socket(InetAddress.getLoopbackAddress(), 5488);
                } catch (java.net.ConnectException e)
                {
                    Thread.sleep(50);
                }
            }
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println("#AGENT\n#TITLE\nPeeling done\n#TITLEEND\n#CONTENT\nts1 finished\n#CONTENTEND\n#IP\nlocalhost\n#IPEND");
            // Polls for up to about 5 s until the last field, "IP List", has been printed, before
            // closing the socket and restoring stdout.
            for (int i = 0; i < 100 && !printed.toString().contains("IP List"); i++)
                Thread.sleep(50);
            socket.close();
        } finally
        {
            // Restored in finally, so later tests print to the real console even if this one
            // throws.
            System.setOut(stdout);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("Title: Peeling done\n"));
        assertTrue(text, text.contains("Content: ts1 finished\n"));
        assertTrue(text, text.contains("IP List: localhost\n"));
    }

    @Test
    public void agentMessageCutShortIsPrintedAsFarAsItCame() throws Exception
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
        {
            // The reader is joined below, so JavaSocket runs as a thread that reads from the
            // accepted socket.
            JavaSocket reader = new JavaSocket(server.accept());
            client.getOutputStream().write("#AGENT\n#TITLE\nPeeling done\n".getBytes());
            // Ending the client's output right after the title makes the reader hit end of stream
            // before any #CONTENT. The test expects the fields read so far to be printed, with an
            // empty Content line.
            client.shutdownOutput();
            reader.join(5000);
        } finally
        {
            System.setOut(stdout);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("Title: Peeling done\n"));
        assertTrue(text, text.contains("Content: \n"));
    }
}
