/**
 * The opponent of a challenge match: a name and an 18-entry scorecard, no ball.
 */
public class Player2
{
	String name = "";

	//SCORECARD
	byte [] score = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

} //eof class
