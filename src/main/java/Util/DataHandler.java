/*
 * Checks and reads a marker data file made of '#' comment lines, a map line starting with P or p,
 * and groups of a two-token header (phenotype, then a count of genotype lines) followed by that
 * many one-token genotype strings. checkFile is static and reports the first format problem, while
 * readMap, countSampleSize and chi2Test each reread the file. marker_num is shared: readMap sets
 * it from the map, and parseAlleleData keeps that value or takes it from the first genotype line
 * to size the count arrays.
 */
package Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;

public class DataHandler {

	private File dataFile;
	private int marker_num = -1;
	private int[] case_allele1;
	private int[] case_allele2;
	private int[] control_allele1;
	private int[] control_allele2;
	/**
	 * Smallest gap between consecutive positions; stays 0 until readMap parses two or more
	 * positions.
	 */
	float minDist;

	/**
	 * A null or missing file leaves dataFile null, so readMap returns null and countSampleSize
	 * returns 0.
	 */
	public DataHandler(File dataFile){
		if(dataFile == null || !dataFile.exists())
			return;
		this.dataFile = dataFile;
	}

	/**
	 * Returns "" when the file passes, or a message with a line count that includes comment lines
	 * but skips empty lines, which the tokenizer drops.
	 */
	public static String checkFile(File file){
		if(file == null || !file.canRead())
			return "Cannot open data file for read";
		StringBuffer fileBuffer = new StringBuffer();
		String fileString = "";
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			InputStreamReader in = new InputStreamReader(fileInputStream, "UTF8");
			Reader reader = new BufferedReader(in);
			int c;
			while ((c = reader.read()) > -1) {
				fileBuffer.append((char) c);
			}
			reader.close();
			fileString = fileBuffer.toString();
		} catch (IOException e) { }
		StringTokenizer lt = new StringTokenizer(fileString,"\n");
		String line = new String();
		int lineCnt = 0;
		int markerNum = 0;
		int cntLastChr = 0;
		while(lt.hasMoreTokens()){
			lineCnt++;
			line = lt.nextToken();
			if(line.startsWith("#"))
				continue;
			if(line.startsWith("p") || line.startsWith("P")){
				line = line.substring(1);
				StringTokenizer st = new StringTokenizer(line);
				markerNum = st.countTokens();
				while(st.hasMoreTokens()){
					String str = st.nextToken();
					try{
						Integer.parseInt(str);
					}catch(NumberFormatException e){
						return new String("Position "+str+" in line "+lineCnt+" not coded correctly");
					}
				}
				continue;
			}
			// Lines before the map line are skipped.
			if(markerNum == 0 ){
				continue;
			}else{
				StringTokenizer st = new StringTokenizer(line);
				if(st.countTokens() == 0)
					continue;
				// cntLastChr holds the genotype lines still owed to the current group; at zero a
				// header is expected, and "1 2" then expects two genotype lines.
				if(cntLastChr == 0){
					if(st.countTokens() != 2)
						return new String("Unexpected format in line "+lineCnt+": phenotype information expected");
					else{
						String str = st.nextToken();
						str = st.nextToken();
						try{
							cntLastChr = Integer.parseInt(str);
						}catch(NumberFormatException e){
							return new String("Number of chromosome in line "+lineCnt+" not coded correctly");
						}
					}
				}
				else{
					cntLastChr--;
					if(st.countTokens() != 1)
						return new String("Unexpected format in line "+lineCnt+": genotype information expected");
					else{
						// Only digit characters count as markers, so "0a1" counts as 2.
						int gtNum = line.toCharArray().length;
						for(int i=gtNum-1;i>=0;i--){
							if(!Character.isDigit(line.toCharArray()[i])){
								gtNum--;
							}
						}
						if(markerNum != gtNum){
							return new String("Number of markers ("+gtNum+") " +
									"does not match the map ("+markerNum+") in line "+lineCnt);
						}
					}
				}
			}
		}
		if(markerNum == 0){
			return new String("Map information missing from data file");
		}else if(cntLastChr != 0){
			// Reached when the last group has fewer genotype lines than its header promised.
			return new String("Unpected end of file");
		}else
			return "";
	}
	
	/**
	 * Returns the positions from the first map line, or null if there is no file or no map line,
	 * and sets marker_num to the map's token count.
	 */
	public float[] readMap(){
		if(this.dataFile == null)
			return null;
		BufferedReader reader = null;
		String map = null;
		try {
			reader = new BufferedReader(new FileReader(dataFile));
			String aline = "";
			while((aline=reader.readLine())!=null){
				if(aline.startsWith("#"))
					continue;
				if(aline.startsWith("P") || aline.startsWith("p")){
					map = aline.substring(1);
					break;
				}
			}
			reader.close();
		} catch (IOException e) { }
		if(map == null)
			return null;
		StringTokenizer st = new StringTokenizer(map);
		marker_num = st.countTokens();
		float[] positions = new float[this.marker_num];
		int cnt = 0;
		while(st.hasMoreTokens()){
			String str = st.nextToken();
			try{
				float pos = Float.parseFloat(str);
				positions[cnt++] = pos;
				if(cnt==2)
					this.minDist = positions[cnt-1]-positions[cnt-2];
				if(cnt>=2){
					float dist = positions[cnt-1]-positions[cnt-2];
					if(dist<this.minDist)
						this.minDist = dist;
				}
			}catch(NumberFormatException e){
				// leave the slot of an unparsable position empty
				cnt++;
				// A following position's gap is then measured from this 0 slot.
				continue;
			}
		}
		return positions;
	}
	
	/**
	 * Adds up the second token of every two-token line that is not a comment or map line, that is,
	 * the per-group genotype counts. Non-integer values are skipped, and a read failure gives 0.
	 */
	public int countSampleSize(){
		if(this.dataFile == null)
			return 0;
		StringBuffer fileBuffer = new StringBuffer();
		String fileString = "";
		try {
			FileInputStream file = new FileInputStream(this.dataFile);
			InputStreamReader in = new InputStreamReader(file, "UTF8");
			Reader reader = new BufferedReader(in);
			int c;
			while ((c = reader.read()) > -1) {
				fileBuffer.append((char) c);
			}
			reader.close();
			fileString = fileBuffer.toString();
		} catch (IOException e) { }
		int sampleSize = 0;
		StringTokenizer lt = new StringTokenizer(fileString,"\n");
		String line = new String();
		while(lt.hasMoreTokens()){
			line = lt.nextToken();
			if(line.startsWith("#"))
				continue;
			if(line.startsWith("P") || line.startsWith("p"))
				continue;
			else{
				StringTokenizer st = new StringTokenizer(line);
				if(st.countTokens() != 2)
					continue;
				else{
					st = new StringTokenizer(line);
					st.nextToken();
					String pop = st.nextToken();
					try{
						sampleSize += Integer.parseInt(pop);
					}catch (NumberFormatException e) { }
				}
			}
		}
		return sampleSize; 
	}
	
	/**
	 * Parses only while the count arrays are null, so later calls reuse the first counts; e.g.
	 * a=b=c=d=5 gives 0 because ad-bc=0.
	 */
	public float[] chi2Test(){
		if(this.control_allele1 == null)
			this.parseAlleleData();
		float[] ss = new float[marker_num];
		for(int i=0; i<marker_num; i++){
			float a = control_allele1[i];
			float b = control_allele2[i];
			float c = case_allele1[i];
			float d = case_allele2[i];
			ss[i] = (a*d-b*c)*(a*d-b*c)*(a+b+c+d)/((a+b)*(c+d)*(a+c)*(b+d));
		}
		return ss;
	}
	
	private void parseAlleleData(){
		if(this.dataFile == null)
			return;
		char[] alleles = new char[]{'@','@'};
		StringBuffer fileBuffer = new StringBuffer();
		String fileString = "";
		try {
			FileInputStream file = new FileInputStream(this.dataFile);
			InputStreamReader in = new InputStreamReader(file, "UTF8");
			Reader reader = new BufferedReader(in);
			int c;
			while ((c = reader.read()) > -1) {
				fileBuffer.append((char) c);
			}
			reader.close();
			fileString = fileBuffer.toString();
		} catch (IOException e) { }

		// Genotype lines before any header keep -1, which matches neither 0 nor 1, so they are not
		// counted.
		float phenotype = -1;
		StringTokenizer lt = new StringTokenizer(fileString,"\n");
		String line = new String();
		while(lt.hasMoreTokens()){
			line = lt.nextToken();
			if(line.startsWith("#"))
				continue;
			if(line.startsWith("P") || line.startsWith("p"))
				continue;
			else{
				StringTokenizer st = new StringTokenizer(line);
				int token_num = st.countTokens();
				// A two-token line is a header whose first token is the phenotype: 0 means control
				// and 1 means case. Any other value, or a value that fails to parse, leaves the
				// following genotype lines uncounted.
				if(token_num == 2){
					st = new StringTokenizer(line);
					try{
						phenotype = Float.parseFloat(st.nextToken());
					}catch (NumberFormatException e) {
						phenotype = -1;
					}
					continue;
				}
				// Lines of three or more tokens are ignored.
				if(token_num != 1)
					continue;
				char[] genotypeInds = st.nextToken().toCharArray();
								
				// If readMap already ran, the map count is kept and that many characters are read
				// from each genotype string.
				if(this.marker_num == -1){
					this.marker_num = genotypeInds.length;
				}
				if(case_allele1 == null){
					this.case_allele1 = new int[this.marker_num];
					this.case_allele2 = new int[this.marker_num];
					this.control_allele1 = new int[this.marker_num];
					this.control_allele2 = new int[this.marker_num];
				}
				for(int i=0; i<this.marker_num; i++){
					char a = genotypeInds[i];
					// Same shared two-allele rule: the first character becomes allele 1, and the
					// first one that differs becomes allele 2.
					if(alleles[0] == '@')
						alleles[0] = a;
					else{
						if(alleles[1] =='@'){
							if(a!=alleles[0])
								alleles[1] = a;
						}
					}
					if(a == alleles[0] && phenotype == 0 )
						control_allele1[i]++;
					if(a == alleles[1] && phenotype == 0)
						control_allele2[i]++;
					if(a == alleles[0] && phenotype == 1 )
						case_allele1[i]++;
					if(a == alleles[1] && phenotype == 1 )
						case_allele2[i]++;
				}
			}
		}
	}
}
