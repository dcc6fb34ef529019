package Util;

import java.io.Serializable;

/**
 * Implements the gamma distribution with a shape and a scale parameter.
 *
 */

public class GammaDistribution implements Serializable{

	private static final double[] LANCZOS = {0.99999999999980993, 676.5203681218851, -1259.1392167224028,
		771.32342877765313, -176.61502916214059, 12.507343278686905, -0.13857109526572012,
		9.9843695780195716e-6, 1.5056327351493116e-7};

	private double shape = 1;
	private double scale = 1;

	public void setParameters(double shape, double scale){
		this.shape = shape;
		this.scale = scale;
	}

	public void setShape(double shape){
		this.shape = shape;
	}

	public void setScale(double scale){
		this.scale = scale;
	}

	/**
	 * Returns the distribution function at x: the regularized lower incomplete gamma function of x/scale,
	 * by its series below shape+1 and by its continued fraction above.
	 */

	public double getCDF(double x){
		if(x <= 0) return 0;
		double z = x / scale;
		double front = Math.exp(-z + shape * Math.log(z) - logGamma(shape));
		if(z < shape + 1){
			double term = 1 / shape;
			double sum = term;
			for(int n = 1; n < 1000 && term > sum * 1e-16; n++){
				term *= z / (shape + n);
				sum += term;
			}
			return front * sum;
		}
		double b = z + 1 - shape;
		double c = 1e300;
		double d = 1 / b;
		double h = d;
		for(int i = 1; i < 1000; i++){
			double an = -i * (i - shape);
			b += 2;
			d = an * d + b;
			if(Math.abs(d) < 1e-300) d = 1e-300;
			c = b + an / c;
			if(Math.abs(c) < 1e-300) c = 1e-300;
			d = 1 / d;
			h *= d * c;
			if(Math.abs(d * c - 1) < 1e-16) break;
		}
		return 1 - front * h;
	}

	/**
	 * Lanczos approximation of the logarithm of the gamma function, for x of 1/2 and above.
	 */

	private static double logGamma(double x){
		x -= 1;
		double a = LANCZOS[0];
		double t = x + 7.5;
		for(int i = 1; i < LANCZOS.length; i++)
			a += LANCZOS[i] / (x + i);
		return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(a);
	}
}
