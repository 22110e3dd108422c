/**
	Text entry with a count
*/
final class Label
{
	//
	// Private data
	//

	/** Entry text **/
	public String		text;

	/** Count, starts at zero **/
	public int					count;

	//
	// Constructor
	//

	/**
		Default constructor
	*/
	public Label() {
		count	= 0;
		// Text starts empty, not null, so callers can use it unchecked.
		text	= "";
	}

	/**
		Constructor, the count is not taken over
	*/
	public Label( int aCount , String aText ) {
		text	= aText;
	}
}
