/*
 * Reads the port and then the parent process id from the arguments and starts the App; a
 * non-numeric argument exits with status 1.
 */
import Controller.App;

public class Start
{
    public static void main(String[] args)
    {
        //check parameters
        int ppid = 0;
        int port = 0;

        try
        {
            port = Integer.parseInt(args[0]);
            ppid = Integer.parseInt(args[1]);
        } catch (NumberFormatException e)
        {
            System.exit(1);
        }

        
        new App(ppid, port);
    }
}
