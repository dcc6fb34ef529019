/*
 * Serves one client connection on its own thread. The first line is read and, when it is #AGENT,
 * three marked sections follow, each collected line by line and printed to standard output. The
 * socket is closed when run ends, whatever was read.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

class JavaSocket extends Thread
{
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public JavaSocket(Socket s) throws IOException
    {
        socket = s;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The writer flushes on each println. start comes last, so run begins only after both
        // streams exist.
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        start();
    }

    public void run()
    {
        String str;

        try
        {
            // receive data
            System.out.println("Receiving Data...");
            str = in.readLine();
            System.out.println(str);

            if ("#AGENT".equals(str))
                ReceiveAgent();
        } catch (IOException e)
        {
        } finally
        {
            try
            {
                socket.close();
            } catch (IOException e)
            {

            }
        }
    }

    public void ReceiveAgent()
    {
        String title = "";
        String content = "";
        String ip = "";

        //receive title
        try
        {
            // Each section expects its opening marker as the next line; any other line is consumed
            // and that section stays empty. Lines are gathered with a trailing newline until the
            // end marker or end of stream, and a read error ends only that section.
            if ("#TITLE".equals(in.readLine()))
            {
                String tmp;
                while ((tmp = in.readLine()) != null && !tmp.equals("#TITLEEND"))
                {
                    title += tmp + "\n";
                }
            }
        } catch (IOException e)
        {}


        //receive content
         try
        {
            if ("#CONTENT".equals(in.readLine()))
            {
                String tmp;
                while ((tmp = in.readLine()) != null && !tmp.equals("#CONTENTEND"))
                {
                    content += tmp + "\n";
                }
            }
        } catch (IOException e)
        {}


        //receive IP address
         try
        {
            if ("#IP".equals(in.readLine()))
            {
                String tmp;
                while ((tmp = in.readLine()) != null && !tmp.equals("#IPEND"))
                {
                    ip += tmp + "\n";
                }
            }
        } catch (IOException e)
        {}

        System.out.println("Title: " + title);
        System.out.println("Content: " + content);
        System.out.println("IP List: " + ip);

    }
}
