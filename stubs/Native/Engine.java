/*
 * Stand-in for the product's native engine, which is not in this repository and cannot be had.
 * It starts the GUI (Start <port> <pid>) with the folder holding bin/ as working directory and serves
 * the GUI's jobs on a loopback port, one connection a job, as Controller/App.java sends them:
 *   1 build a tree set, 3 extend one, 2 peel one (fields and replies: Controller/App.java and the README).
 * A tree is the UPGMA tree of the haplotypes on their Hamming distances over the markers nearest its
 * position; a seeded random walk added to the distances stands in for the MCMC chain.
 * SIGUSR1 (bin/signal.exe <pid> 1) cancels the running jobs; SIGTERM (code 2) ends the engine.
 */
package Native;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class Engine
{
    static final int WINDOW = 5;   // markers nearest a tree position that its distances count
    static volatile int cancels;   // cancel signals received

    public static void main(String[] args) throws Exception
    {
        File home = new File(args.length > 0 ? args[0] : "stubs").getAbsoluteFile();
        ServerSocket server = listen();
        String cp = "";
        StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
        while (st.hasMoreTokens())
            cp += (cp.length() == 0 ? "" : File.pathSeparator) + new File(st.nextToken()).getAbsolutePath();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process gui = new ProcessBuilder(java, "-cp", cp, "Start", "" + server.getLocalPort(), "" + ProcessHandle.current().pid())
            .directory(home).inheritIO().start();
        System.exit(gui.waitFor());
    }

    /**
     * opens a server socket on a free loopback port and serves each connection on a thread of its own
     */
    public static ServerSocket listen() throws IOException
    {
        Signal.handle(new Signal("USR1"), new SignalHandler()
        {
            public void handle(Signal sig)
            {
                cancels++;
            }
        });
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        final Socket socket = server.accept();
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException e)
                {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    static void serve(Socket socket)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
            String[] f = in.readLine().split("&");
            out.println("OK");
            try
            {
                if (f[0].equals("2"))
                    peel(f, out, cancels);
                else
                    build(f, out, cancels);
            } catch (Exception e)
            {
                PrintStream err = new PrintStream(new FileOutputStream(f[0].equals("2") ? f[3] : f[2], true));
                e.printStackTrace(err);
                err.close();
            }
            out.println("BYE");
            socket.close();
        } catch (IOException e)
        {
        }
    }

    /**
     * 1&data&errlog&sampleSize&treePrefix&start&end&treenum&model&logPrefix&firstBurnin&burnin&reps&seed&estcon,
     * or 3&... to extend: continue from tree.<pos>.<reps> and write the .ex files
     */
    static void build(String[] f, PrintWriter out, int signals) throws IOException
    {
        Data data = new Data(f[1]);
        int start = Integer.parseInt(f[5]);
        int end = Integer.parseInt(f[6]);
        int treenum = Integer.parseInt(f[7]);
        int firstBurnin = Integer.parseInt(f[10]);
        int burnin = Integer.parseInt(f[11]);
        int reps = Integer.parseInt(f[12]);
        boolean extend = f[0].equals("3");
        String ext = extend ? ".ex" : "";
        Random rng = new Random(Long.parseLong(f[13]));
        int n = data.haps.size();
        double[][] walk = new double[n][n];
        Vector written = new Vector();

        float jump = treenum > 1 ? (float) (end - start) / (treenum - 1) : 0;
        for (int i = 0; i < treenum && cancels == signals; i++)
        {
            int pos = (int) (start + jump * i);
            double[][] dist = data.distances(pos);
            if (extend)
            {
                File last = new File(f[4] + "." + pos + "." + reps);
                if (!last.exists())
                {
                    out.println("task#" + (i + 1));
                    continue;
                }
                double[][] coph = new Tree(last).coph();
                for (int a = 0; a < n; a++)
                    for (int b = 0; b < n; b++)
                        walk[a][b] = Math.log(Math.max(coph[a][b] - dist[a][b], 0.01) / 0.5);
            }
            for (int s = 0; s < (i == 0 ? firstBurnin : burnin); s++)
                step(walk, rng);

            File log = new File(f[9] + "." + pos + ext);
            written.add(log);
            PrintStream logOut = new PrintStream(new FileOutputStream(log));
            logOut.println("# MCMC log at position " + pos);
            for (int r = 1; r <= reps && cancels == signals; r++)
            {
                step(walk, rng);
                Tree tree = new Tree(dist, walk, data);
                File file = new File(f[4] + "." + pos + "." + r + ext);
                written.add(file);
                tree.write(file, pos, data.map.length);
                logOut.println("loglik Step : " + r + " " + tree.loglik(dist));
            }
            logOut.close();
            if (cancels == signals)
                out.println("task#" + (i + 1));
        }
        if (cancels != signals)
            for (int i = 0; i < written.size(); i++)
                ((File) written.elementAt(i)).delete();
    }

    // one step of the chain: each perturbation reverts a tenth towards 0 and takes a gaussian step
    static void step(double[][] walk, Random rng)
    {
        for (int a = 0; a < walk.length; a++)
            for (int b = 0; b < a; b++)
                walk[a][b] = walk[b][a] = 0.9 * walk[a][b] + 0.3 * rng.nextGaussian();
    }

    /**
     * 2&data&tsDir&errlog&sampleSize&lower&upper&gridpoints&diseaseRate&permNum&seed:
     * one reply "rst <pos> <treeNo> <likelihood> <null likelihood>" a tree file in [lower, upper],
     * and peeling_ll.<pos> for bin/aperm.exe
     */
    static void peel(String[] f, PrintWriter out, int signals) throws IOException
    {
        File tsDir = new File(f[2]);
        int lower = Integer.parseInt(f[5]);
        int upper = Integer.parseInt(f[6]);
        int grid = Integer.parseInt(f[7]);
        float rate = Float.parseFloat(f[8]);

        Vector found = new Vector();
        String[] names = tsDir.list();
        for (int i = 0; i < names.length; i++)
        {
            String[] part = names[i].split("\\.");
            if (part.length == 3 && part[0].equals("tree"))
            {
                int pos = Integer.parseInt(part[1]);
                if (pos >= lower && pos <= upper)
                    found.add(new int[] {pos, Integer.parseInt(part[2])});
            }
        }
        int[][] trees = (int[][]) found.toArray(new int[0][]);
        Arrays.sort(trees, (a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);

        PrintStream ll = null;
        for (int i = 0; i < trees.length && cancels == signals; i++)
        {
            Tree tree = new Tree(new File(tsDir, "tree." + trees[i][0] + "." + trees[i][1]));
            float[] status = Arrays.copyOf(tree.status, tree.n);
            if (i == 0 || trees[i][0] != trees[i - 1][0])
            {
                if (ll != null)
                    ll.close();
                ll = new PrintStream(new FileOutputStream(new File(tsDir, "peeling_ll." + trees[i][0])));
                ll.println(rate + " " + grid + " " + f[10]);
                for (int k = 0; k < status.length; k++)
                    ll.print(status[k] + " ");
                ll.println();
            }
            ll.println("tree " + trees[i][1]);
            int[][] clades = tree.clades();
            double[] weights = tree.branchLengths();
            for (int c = 0; c < clades.length; c++)
            {
                ll.print(weights[c]);
                for (int k = 0; k < clades[c].length; k++)
                    ll.print(" " + clades[c][k]);
                ll.println();
            }

            double logNull = 0;
            for (int k = 0; k < status.length; k++)
                logNull += status[k] * Math.log(rate) + (1 - status[k]) * Math.log(1 - rate);
            double logLik = logNull + logRatio(status, clades, weights, rate, grid);
            out.println("rst " + trees[i][0] + " " + trees[i][1] + " " + Math.exp(logLik) + " " + Math.exp(logNull));
        }
        if (ll != null)
            ll.close();
    }

    /**
     * log of the likelihood of a disease locus on a tree over that of none. The mutation falls on a branch
     * with chance its share of the tree's length; haplotypes below it are cases with a chance f taken at the
     * best of the grid points between the disease rate and 1, the others with the disease rate.
     */
    public static double logRatio(float[] status, int[][] clades, double[] weights, float rate, int grid)
    {
        double total = 0;
        for (int c = 0; c < weights.length; c++)
            total += weights[c];
        double[] terms = new double[clades.length];
        double top = Double.NEGATIVE_INFINITY;
        for (int c = 0; c < clades.length; c++)
        {
            double cases = 0;
            for (int k = 0; k < clades[c].length; k++)
                cases += status[clades[c][k]];
            double best = Double.NEGATIVE_INFINITY;
            for (int j = 1; j <= Math.max(grid, 1); j++)
            {
                double p = rate + (1 - rate) * j / (Math.max(grid, 1) + 1);
                best = Math.max(best, cases * Math.log(p / rate) + (clades[c].length - cases) * Math.log((1 - p) / (1 - rate)));
            }
            terms[c] = Math.log(weights[c] / total) + best;
            top = Math.max(top, terms[c]);
        }
        double sum = 0;
        for (int c = 0; c < terms.length; c++)
            sum += Math.exp(terms[c] - top);
        return top + Math.log(sum);
    }

    /**
     * the data file: the map and the haplotypes with their phenotypes
     */
    static class Data
    {
        float[] map;
        Vector haps = new Vector();
        Vector status = new Vector();

        Data(String path) throws IOException
        {
            BufferedReader in = new BufferedReader(new FileReader(path));
            String line;
            float phenotype = 0;
            while ((line = in.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(line);
                if (line.startsWith("#") || st.countTokens() == 0)
                    continue;
                if (line.startsWith("P") || line.startsWith("p"))
                {
                    st = new StringTokenizer(line.substring(1));
                    map = new float[st.countTokens()];
                    for (int i = 0; i < map.length; i++)
                        map[i] = Float.parseFloat(st.nextToken());
                } else if (st.countTokens() == 2)
                    phenotype = Float.parseFloat(st.nextToken());
                else
                {
                    haps.add(st.nextToken());
                    status.add(Float.valueOf(phenotype));
                }
            }
            in.close();
        }

        // Hamming distances between the haplotypes over the WINDOW markers nearest pos
        double[][] distances(int pos)
        {
            Integer[] order = new Integer[map.length];
            for (int m = 0; m < order.length; m++)
                order[m] = m;
            Arrays.sort(order, (a, b) -> Float.compare(Math.abs(map[a] - pos), Math.abs(map[b] - pos)));
            int n = haps.size();
            double[][] d = new double[n][n];
            for (int a = 0; a < n; a++)
                for (int b = 0; b < n; b++)
                    for (int m = 0; m < Math.min(WINDOW, map.length); m++)
                        if (((String) haps.elementAt(a)).charAt(order[m]) != ((String) haps.elementAt(b)).charAt(order[m]))
                            d[a][b]++;
            return d;
        }
    }

    /**
     * a binary tree: tips 0..n-1, internal nodes n..2n-2; left/right are -1 at a tip
     */
    static class Tree
    {
        int n;
        int root;
        int[] left, right;
        double[] height;
        float[] status;
        String[] seq;

        Tree(int n)
        {
            this.n = n;
            left = new int[2 * n - 1];
            right = new int[2 * n - 1];
            height = new double[2 * n - 1];
            status = new float[2 * n - 1];
            seq = new String[n];
            Arrays.fill(left, -1);
            Arrays.fill(right, -1);
            root = 2 * n - 2;
        }

        /**
         * UPGMA on the distances plus 0.5*exp(walk), which keeps every height above 0
         */
        Tree(double[][] dist, double[][] walk, Data data)
        {
            this(dist.length);
            double[][] d = new double[2 * n - 1][2 * n - 1];
            int[] size = new int[2 * n - 1];
            boolean[] active = new boolean[2 * n - 1];
            for (int a = 0; a < n; a++)
            {
                for (int b = 0; b < n; b++)
                    d[a][b] = dist[a][b] + 0.5 * Math.exp(walk[a][b]);
                size[a] = 1;
                active[a] = true;
                seq[a] = (String) data.haps.elementAt(a);
                status[a] = ((Float) data.status.elementAt(a)).floatValue();
            }
            for (int k = n; k < 2 * n - 1; k++)
            {
                int ba = -1, bb = -1;
                for (int a = 0; a < k; a++)
                    for (int b = 0; b < a && active[a]; b++)
                        if (active[b] && (ba == -1 || d[a][b] < d[ba][bb]))
                        {
                            ba = a;
                            bb = b;
                        }
                left[k] = bb;
                right[k] = ba;
                height[k] = Math.max(d[ba][bb] / 2, Math.max(height[ba], height[bb]));
                size[k] = size[ba] + size[bb];
                status[k] = (status[ba] * size[ba] + status[bb] * size[bb]) / size[k];
                active[ba] = active[bb] = false;
                active[k] = true;
                for (int c = 0; c < k; c++)
                    if (active[c])
                        d[k][c] = d[c][k] = (d[ba][c] * size[ba] + d[bb][c] * size[bb]) / size[k];
            }
        }

        /**
         * reads a tree file written by write
         */
        Tree(File file) throws IOException
        {
            this(countTips(file));
            BufferedReader in = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file))));
            in.readLine();
            String line;
            boolean first = true;
            while ((line = in.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(line);
                int tokens = st.countTokens();
                int id = Integer.parseInt(st.nextToken());
                height[id] = Double.parseDouble(st.nextToken());
                if (first)
                    root = id;
                first = false;
                if (tokens == 8)
                {
                    st.nextToken();
                    st.nextToken();
                } else
                {
                    left[id] = Integer.parseInt(st.nextToken());
                    right[id] = Integer.parseInt(st.nextToken());
                    st.nextToken();
                    st.nextToken();
                }
                st.nextToken();
                st.nextToken();
                status[id] = Float.parseFloat(st.nextToken());
                if (tokens == 8)
                    seq[id] = st.nextToken();
            }
            in.close();
        }

        static int countTips(File file) throws IOException
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file))));
            int tips = 0;
            String line;
            while ((line = in.readLine()) != null)
                if (new StringTokenizer(line).countTokens() == 8)
                    tips++;
            in.close();
            return tips;
        }

        void write(File file, int pos, int markers) throws IOException
        {
            PrintStream out = new PrintStream(new DeflaterOutputStream(new FileOutputStream(file)));
            out.println("tree at position " + pos);
            for (int k = 2 * n - 2; k >= n; k--)
                out.println(k + " " + height[k] + " " + left[k] + " " + right[k] + " 0 0 -1 " + markers + " " + status[k]);
            for (int a = 0; a < n; a++)
                out.println(a + " 0 0 0 -1 " + markers + " " + status[a] + " " + seq[a]);
            out.close();
        }

        int[] tips(int id)
        {
            if (left[id] == -1)
                return new int[] {id};
            int[] l = tips(left[id]);
            int[] r = tips(right[id]);
            int[] all = Arrays.copyOf(l, l.length + r.length);
            System.arraycopy(r, 0, all, l.length, r.length);
            return all;
        }

        // twice the height of the common ancestor of each pair of tips
        double[][] coph()
        {
            double[][] c = new double[n][n];
            for (int k = 0; k < 2 * n - 1; k++)
                if (left[k] != -1)
                {
                    int[] l = tips(left[k]);
                    int[] r = tips(right[k]);
                    for (int a = 0; a < l.length; a++)
                        for (int b = 0; b < r.length; b++)
                            c[l[a]][r[b]] = c[r[b]][l[a]] = 2 * height[k];
                }
            return c;
        }

        // how closely the tree fits the distances
        double loglik(double[][] dist)
        {
            double[][] c = coph();
            double sum = 0;
            for (int a = 0; a < n; a++)
                for (int b = 0; b < a; b++)
                    sum += (c[a][b] - dist[a][b]) * (c[a][b] - dist[a][b]);
            return -0.5 * sum;
        }

        // the tips below each node but the root
        int[][] clades()
        {
            int[][] c = new int[2 * n - 2][];
            for (int k = 0, i = 0; k < 2 * n - 1; k++)
                if (k != root)
                    c[i++] = tips(k);
            return c;
        }

        // the length of the branch above each node but the root, in the order of clades()
        double[] branchLengths()
        {
            double[] parent = new double[2 * n - 1];
            for (int k = 0; k < 2 * n - 1; k++)
                if (left[k] != -1)
                    parent[left[k]] = parent[right[k]] = height[k];
            double[] w = new double[2 * n - 2];
            for (int k = 0, i = 0; k < 2 * n - 1; k++)
                if (k != root)
                    w[i++] = parent[k] - height[k];
            return w;
        }
    }
}
