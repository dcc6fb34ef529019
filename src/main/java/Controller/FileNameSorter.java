/*
 * Orders file names of the form prefix.number.number by the numeric second field, then by the
 * third. So "tree.200.50" sorts before "tree.1000.50", even though plain string order would
 * reverse them.
 */
package Controller;

import java.util.Comparator;
import java.util.StringTokenizer;

class FileNameSorter implements Comparator {

 public int compare(Object a, Object b) {
  String file1 = (String)a; 
  String file2 = (String)b; 
  String token; 
  int loc1= 0, loc2 = 0, rep1 = 0, rep2 = 0; 
  StringTokenizer st; 
  st = new StringTokenizer( file1, "."); 
  token = st.nextToken( ); 
  // A missing or non-numeric field stays 0, so such names sort before names with positive numbers;
  // the first field is never compared.
  try {
    loc1 = Integer.parseInt( st.nextToken( ) );  
  } catch( Exception exc ) {}
  try {
    rep1 = Integer.parseInt( st.nextToken( ) );  
  } catch( Exception exc ) {}
  st = new StringTokenizer( file2, "."); 
  token = st.nextToken( ); 
  try {
    loc2 = Integer.parseInt( st.nextToken( ) );  
  } catch( Exception exc ) {}
  try {
    rep2 = Integer.parseInt( st.nextToken( ) );  
  } catch( Exception exc ) {}


  if ( (loc1 < loc2) ) {
   return -1; 
  } else if ( ( loc1 > loc2) ) {
   return 1;
  } else { 
   if ( (rep1 < rep2) ) {
    return -1;
   } else if ( (rep1 > rep2) ) {
    return 1;
   } else { 
    return 0;
   }
  } 
 }  

} // end of FileNameSorter
