package SyreRex;

import java.awt.Color;
import java.awt.Rectangle;

class AffLabel
{
	Rectangle r;
	float status;

	public AffLabel(Rectangle r, float p)
	{
		this.r = r;
		status = p;
	}

	// blue for controls through red for cases, as CTree colours a tip
	public Color getColor()
	{
		// Status must lie in 0..1 or Color rejects the value; 0.5 gives magenta (255, 0, 255).
		if(status <= 0.5)
			return new Color((int)(510 * status), 0, 255);
		return new Color(255, 0, (int)(510 * (1 - status)));
	}
}
