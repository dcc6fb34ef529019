package Util;

import java.io.Serializable;

/**
 * Implements the chi-square distribution.
 *
 */

public class ChiSquareDistribution extends GammaDistribution implements Serializable{

	/**
	 * The degrees of freedom of this distribution.
	 */

	private int degrees;

	/**
	 * Constructs a new distribution with the given degrees of freedom.
	 * @param degrees the degrees of freedom of this distribution.
	 */

	public ChiSquareDistribution(int degrees){
		setDegrees(degrees);
	}

	/**
	 * Constructs a new distribution with <code>degrees = 1</code>.
	 */

	public ChiSquareDistribution(){
		this(1);
	}

	/**
	 * Sets the degrees of freedom of this distribution to the specified value.
	 * @param degrees the new degrees of freedom.
	 */

	public void setDegrees(int degrees){
		// Non-positive degrees are coerced to 1.
		if(degrees <= 0) degrees = 1;
		this.degrees = degrees;
		// Chi-square with k degrees is gamma with shape k/2 and scale 2. For k=3, shape is 1.5.
		super.setParameters(0.5 * degrees, 2);
	}

	/**
	 * Returns the degrees of freedom of this chi-square distribution.
	 * @return the current degrees of freedom.
	 */

	public int getDegrees(){
		return degrees;
	}

	/**
	 * Generates a random value from this distribution.
	 * The current implementation uses the Box-Muller algorithm.
	 *
	 * @return random number from this distribution.
	 */

	public double simulate(){
		double sum = 0;
		for(int i=1; i<=degrees; i++){
			// Box-Muller gives a standard normal. The sum of k squared normals is chi-square with
			// k degrees, so the cost grows with degrees.
			double x = Math.sqrt(-2 * Math.log(Math.random())) * Math.cos(2 * Math.PI * Math.random());
			sum += x * x;
		}
		return sum;
	}

	/**
	 * This method should not be called by the user.
	 * The shape parameter is defined by degrees of freedom.
	 * To change the shape, set the degrees of freedom instead.
	 */

	public void setShape(double v){
		// These overrides ignore their arguments, so shape and scale stay tied to degrees.
		super.setShape(0.5 * degrees);
	}

	/**
	 * This method should not be called by the user.
	 * The Chi-Square distribution must be set by only degrees of freedom.
	 */
	public void setScale(double v){
		super.setScale(2);
	}

	/**
	 * This method should not be called by the user.
	 * The shape and scale parameters are predefined.
	 */

	public void setParameters(double shape, double scale){
		super.setParameters(0.5 * degrees, 2);
	}

	/**
	 * Gets a string representation of this distribution.
	 * @return the name and degrees of freedom of this distribution.
	 */

	public String toString(){
		return "Chi-squre distribution [degrees of freedom = " + degrees + "]";
	}
}
