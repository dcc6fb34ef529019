/*
 * Orders strings shaped like "prefix.int.dec" numerically by int, then by dec, ignoring the
 * prefix, so "a.2.9" comes before "a.2.10", which comes before "a.10.1"; a missing or non-numeric
 * part counts as 0.
 */
package SyreRex;

import java.util.Comparator;
import java.util.StringTokenizer;

class FileNameSorter implements Comparator
{
   public int compare(Object o1, Object o2)
   {
      String s1 = (String)o1;
      String s2 = (String)o2;
      StringTokenizer st;
      int s1_int = 0, s1_dec = 0, s2_int = 0, s2_dec = 0;
      String it;

		st = new StringTokenizer(s1, ".");
		// Each string needs at least one token; an empty string makes nextToken throw outside the
		// try blocks.
		it = st.nextToken(); // name prefix
		try
      {
      	s1_int = Integer.parseInt(st.nextToken()); // one integer index.
      }
      catch(Exception e){};
		try
      {
      	s1_dec = Integer.parseInt(st.nextToken()); // one decimal index.
      }
      catch(Exception e){};

      st = new StringTokenizer(s2, ".");
		it = st.nextToken(); // name prefix
		try
      {
      	s2_int = Integer.parseInt(st.nextToken()); // one integer index.
      }
      catch(Exception e){};

      try
      {
      	s2_dec = Integer.parseInt(st.nextToken()); // one decimal index.
      }
      catch(Exception e){};

      if(s1_int < s2_int) return -1;
		if(s1_int > s2_int) return 1;
		if(s1_dec < s2_dec) return -1;
		if(s1_dec > s2_dec) return 1;
		return  0;
	}
}
