/*
 * Stand-in for the engine's confidence interval tool, bin/compute_ci.exe <level> <file>, which is not in
 * this repository. It reads a saved peeling output (rows "<pos> <treeNo> <likelihood>"), takes the mean
 * likelihood of the trees at each tree position as that position's mass, and prints "<level> <start> <end>":
 * the shortest run of tree positions that holds that share of the whole mass.
 */
package Native;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class ComputeCi
{
    public static void main(String[] args) throws IOException
    {
        float level = Float.parseFloat(args[0]);
        TreeMap sums = new TreeMap();    // position -> {sum of likelihoods, trees}
        BufferedReader in = new BufferedReader(new FileReader(args[1]));
        String line;
        while ((line = in.readLine()) != null)
        {
            StringTokenizer st = new StringTokenizer(line);
            if (st.countTokens() != 3)
                continue;
            try
            {
                Integer pos = Integer.valueOf(st.nextToken());
                Integer.parseInt(st.nextToken());
                double lik = Double.parseDouble(st.nextToken());
                double[] s = (double[]) sums.get(pos);
                if (s == null)
                    sums.put(pos, s = new double[2]);
                s[0] += lik;
                s[1]++;
            } catch (NumberFormatException e)
            {
            }
        }
        in.close();
        if (sums.isEmpty())
            System.exit(1);

        Object[] pos = sums.keySet().toArray();
        double[] mass = new double[pos.length];
        double total = 0;
        for (int i = 0; i < pos.length; i++)
        {
            double[] s = (double[]) sums.get(pos[i]);
            mass[i] = s[0] / s[1];
            total += mass[i];
        }
        int bestStart = 0, bestEnd = pos.length - 1;
        double bestMass = 0;
        for (int i = 0; i < pos.length; i++)
        {
            double sum = 0;
            for (int j = i; j < pos.length; j++)
            {
                sum += mass[j] / total;
                if (sum >= level - 1e-9)
                {
                    int span = (Integer) pos[j] - (Integer) pos[i];
                    int bestSpan = (Integer) pos[bestEnd] - (Integer) pos[bestStart];
                    if (span < bestSpan || (span == bestSpan && sum > bestMass))
                    {
                        bestStart = i;
                        bestEnd = j;
                        bestMass = sum;
                    }
                    break;
                }
            }
        }
        System.out.println(args[0] + " " + pos[bestStart] + " " + pos[bestEnd]);
    }
}
