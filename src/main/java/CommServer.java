/*
 * Accepts TCP connections on a fixed port in an endless loop, starting a JavaSocket thread for
 * each one and closing that socket if the handler's stream setup throws.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class CommServer
{
    static final int PORT = 5488;

    public static void main(String[] args) throws IOException
    {
        ServerSocket s = new ServerSocket(PORT);
        System.out.println("Server Started");

        try
        {
            while (true)
            {
                Socket socket = s.accept();
                try
                {
                    new JavaSocket(socket);
                } catch (IOException e)
                {
                    socket.close();
                }
            }
        } finally
        {
            // Reached only when accept throws, since the loop itself never ends.
            s.close();
        }
    }

}
