package SyreRex;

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
}
