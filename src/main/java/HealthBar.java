import javax.microedition.lcdui.Graphics;

/**
	Horizontal bar showing a value between zero and a maximum
*/
public final class HealthBar {

	//
	// Private data
	//

	/** Position of the bar **/
	private int x, y;

	/** Bar size **/
	private int barWidth, barHeight;

	/** Maximum value **/
	private int maxValue;

	/** Value is represents number of ticks from the left **/
	private int value;

	/**
		Border color origin
	*/
	private int borderRed, borderGreen, borderBlue;

	/**
		Fill color origin
	*/
	private int fillRed, fillGreen, fillBlue;

	/**
		Visibility
	*/
	private boolean visible;


	//
	// Methods
	//

	public final int getValue() { return value; }

	public final void setValue( int newValue ) {
		value = newValue;

		// The value is clamped to zero through maxValue, e.g. -3 gives 0 and 15 gives 10 when the
		// maximum is 10.
		if (value < 0) value = 0;
		if (value > maxValue) value = maxValue;
	}

	//
	// Constructor
	//

	public HealthBar(
		int aOfsX, int aOfsY,
		int aBarWidth, int aBarHeight,
		int aMaxValue,
		int aBorderRed, int aBorderGreen, int aBorderBlue,
		int aFillRed, int aFillGreen, int aFillBlue
	) {
		x	= aOfsX;
		y	= aOfsY;

		barWidth	= aBarWidth;
		barHeight	= aBarHeight;
		maxValue	= aMaxValue;

		value	= maxValue;

		borderRed	= aBorderRed;
		borderGreen	= aBorderGreen;
		borderBlue	= aBorderBlue;

		fillRed		= aFillRed;
		fillGreen	= aFillGreen;
		fillBlue	= aFillBlue;

		visible	= true;
	}

	public final void render( Graphics g ) {
		if (!visible) return;

		// Draw the filled part
		g.setColor( fillRed, fillGreen, fillBlue);

		// The fill width scales value to the bar, e.g. 5 of 10 on a 40 pixel bar fills 20;
		// division truncates and maxValue must not be zero.
		g.fillRect(
			x + 1,
			y + 1,
			(value * barWidth) / maxValue,
			barHeight );

		// Half-intensity lines on the top and left edges sit one pixel up and left of the
		// full-color border.
		g.setColor(
			borderRed / 2,
			borderGreen / 2,
			borderBlue / 2 );

		g.drawLine(
			x, y, x + barWidth, y);

		g.drawLine(
			x, y, x, y + barHeight);

		g.setColor(
			borderRed,
			borderGreen,
			borderBlue);

		// drawRect covers width + 1 by height + 1 pixels.
		g.drawRect(
			x + 1,
			y + 1,
			barWidth, barHeight);
	}
}
