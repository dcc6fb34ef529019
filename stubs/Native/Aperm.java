/*
 * Stand-in for the engine's permutation test tool, bin/aperm.exe <tsDir> <lower> <upper> <perm_num>,
 * which is not in this repository. It reads the peeling_ll.<pos> files that the engine stand-in's
 * peeling wrote for the tree positions in [lower, upper], takes as statistic the largest log likelihood
 * ratio of a disease locus over all those trees (Engine.logRatio), recomputes it with the case/control
 * labels of the haplotypes permuted perm_num times, and prints the permutation p-value.
 */
package Native;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class Aperm
{
    public static void main(String[] args) throws IOException
    {
        int lower = Integer.parseInt(args[1]);
        int upper = Integer.parseInt(args[2]);
        int perms = Integer.parseInt(args[3]);
        float rate = 0;
        int grid = 0;
        long seed = 0;
        float[] status = null;
        Vector trees = new Vector();   // each {int[][] clades, double[] weights}

        String[] names = new File(args[0]).list();
        for (int i = 0; i < names.length; i++)
        {
            if (!names[i].startsWith("peeling_ll."))
                continue;
            int pos = Integer.parseInt(names[i].substring(11));
            if (pos < lower || pos > upper)
                continue;
            BufferedReader in = new BufferedReader(new FileReader(new File(args[0], names[i])));
            StringTokenizer st = new StringTokenizer(in.readLine());
            rate = Float.parseFloat(st.nextToken());
            grid = Integer.parseInt(st.nextToken());
            seed = Long.parseLong(st.nextToken());
            st = new StringTokenizer(in.readLine());
            status = new float[st.countTokens()];
            for (int k = 0; k < status.length; k++)
                status[k] = Float.parseFloat(st.nextToken());
            Vector clades = null;
            String line;
            while (true)
            {
                line = in.readLine();
                if (line == null || line.startsWith("tree"))
                {
                    if (clades != null)
                        trees.add(toTree(clades));
                    if (line == null)
                        break;
                    clades = new Vector();
                } else
                    clades.add(line);
            }
            in.close();
        }
        if (status == null)
        {
            System.out.println("Permutation test: no peeling result in [" + lower + " , " + upper + "]");
            return;
        }

        double observed = statistic(trees, status, rate, grid);
        Random rng = new Random(seed);
        int exceed = 0;
        for (int p = 0; p < perms; p++)
        {
            float[] permuted = (float[]) status.clone();
            for (int k = permuted.length - 1; k > 0; k--)
            {
                int j = rng.nextInt(k + 1);
                float tmp = permuted[k];
                permuted[k] = permuted[j];
                permuted[j] = tmp;
            }
            if (statistic(trees, permuted, rate, grid) >= observed - 1e-9)
                exceed++;
        }
        System.out.println();
        System.out.println("Permutation test p-value:  " + String.format("%.4f", (exceed + 1.0) / (perms + 1)) + "  ( " + perms + " permutations )");
    }

    // clade lines "<weight> <tip> <tip> ..." of one tree
    static Object[] toTree(Vector lines)
    {
        int[][] clades = new int[lines.size()][];
        double[] weights = new double[lines.size()];
        for (int c = 0; c < clades.length; c++)
        {
            StringTokenizer st = new StringTokenizer((String) lines.elementAt(c));
            weights[c] = Double.parseDouble(st.nextToken());
            clades[c] = new int[st.countTokens()];
            for (int k = 0; k < clades[c].length; k++)
                clades[c][k] = Integer.parseInt(st.nextToken());
        }
        return new Object[] {clades, weights};
    }

    static double statistic(Vector trees, float[] status, float rate, int grid)
    {
        double max = Double.NEGATIVE_INFINITY;
        for (int t = 0; t < trees.size(); t++)
        {
            Object[] tree = (Object[]) trees.elementAt(t);
            max = Math.max(max, Engine.logRatio(status, (int[][]) tree[0], (double[]) tree[1], rate, grid));
        }
        return max;
    }
}
