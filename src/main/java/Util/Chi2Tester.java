/*
 * Reads a data file of three-line records (a phenotype line and two genotype lines) and counts,
 * per marker, two allele characters in cases and controls. performTest calls parseData, which sets
 * marker_num and fills the four count arrays, then turns each 2x2 table into a chi-square value.
 */
package Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;

public class Chi2Tester {

	private File dataFile;
	/**
	 * Stays -1 until the first genotype line sets it to that line's length.
	 */
	private int marker_num = -1;
	private int[] case_allele1;
	private int[] case_allele2;
	private int[] control_allele1;
	private int[] control_allele2;  

	/**
	 * A null or missing file leaves dataFile null, so performTest returns null.
	 */
	public Chi2Tester(File dataFile){
		if(dataFile == null || !dataFile.exists())
			return;
		this.dataFile = dataFile;
	}

	public float[] performTest(){
		if(this.parseData() != 0 || marker_num < 0)
			return null;
		float[] ss = new float[marker_num];
		for(int i=0; i<marker_num; i++){
			float a = control_allele1[i];
			float b = control_allele2[i];
			float c = case_allele1[i];
			float d = case_allele2[i];
			// N(ad-bc)^2/((a+b)(c+d)(a+c)(b+d)); e.g. a=10,b=0,c=0,d=10 gives 100^2*20/10^4 = 20.
			ss[i] = (a*d-b*c)*(a*d-b*c)*(a+b+c+d)/((a+b)*(c+d)*(a+c)*(b+d));
		}
		return ss;
	}
	
	/**
	 * Returns 0 on success, -2 when there is no file or reading fails, and -1 when a genotype
	 * line's length differs from the first.
	 */
	private int parseData(){
		if(this.dataFile == null)
			return -2;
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
		} catch (IOException e) {
			return -2;
		}
		
		StringTokenizer lt = new StringTokenizer(fileString,"\n");
		String line = new String();
		int cnt = 0;
		int phenotype = 0;
		while(lt.hasMoreTokens()){
			line = lt.nextToken();
			StringTokenizer st = new StringTokenizer(line);
			if(st.countTokens() == 0)
				continue;
			// Only non-blank lines advance cnt; "0.0" is checked last, so it wins if both strings
			// occur.
			if(cnt%3==0){
				if(line.indexOf("1.0")>=0)
					phenotype = 2;
				if(line.indexOf("0.0")>=0)
					phenotype = 1;
			}else{
				char[] genotypeInds = st.nextToken().toCharArray();
				if(this.marker_num == -1){
					this.marker_num = genotypeInds.length;
					this.case_allele1 = new int[this.marker_num];
					this.case_allele2 = new int[this.marker_num];
					this.control_allele1 = new int[this.marker_num];
					this.control_allele2 = new int[this.marker_num];
				}else{
					if(this.marker_num != genotypeInds.length)
						return -1;
				}
				for(int i=0; i<this.marker_num; i++){
					char a = genotypeInds[i];
					// The first character seen becomes allele 1 and the first different one allele
					// 2, for all markers; other characters are not counted.
					if(alleles[0] == '@')
						alleles[0] = a;
					else{
						if(alleles[1] =='@'){
							if(a!=alleles[0])
								alleles[1] = a;
						}
					}
					if(a == alleles[0] && phenotype == 1 )
						control_allele1[i]++;
					if(a == alleles[1] && phenotype == 1 )
						control_allele2[i]++;
					if(a == alleles[0] && phenotype == 2 )
						case_allele1[i]++;
					if(a == alleles[1] && phenotype == 2 )
						case_allele2[i]++;
				}
			}
			cnt++;
		}
		return 0;
	}
}
