import TW2006.renderer.tEngine;

/**
 * Holds one player's ball, lie and 18-entry scorecard.
 */
public class Player1
{
	String            name;	
	Ball              ball;    
	Game              game;
	byte              gameArea;
	int               holeDist;
	boolean           doneHole;
	
	//SCORECARD
	byte [] score = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	     //if in rough, sand, trees, etc
	     int     lie;
	     byte    lieType = tEngine.TERRAIN_TYPE_TEE;

   //Konstruktor
   public Player1(Game owner) 
   {
   	 //Reference to game object
   	 game = owner;
	
	 gameArea = 0;
	 
	 ball   = new Ball(game);
	 reset();
	}
	
	/**
	 * Clears per-hole state only; score, name and ball keep their values.
	 */
	public void reset()
	{            
      doneHole = false;
      gameArea = 0;
      lie      = 100;
      lieType  = tEngine.TERRAIN_TYPE_TEE;
	}
	
} //eof class
