package TW2006.renderer;

/**
 * A class containing static numerical and trig functions to be used within 
 * the 3D engine.
 */
public final class tMath
{
	/**
	 * Sine of 0 to 90 degrees, scaled by 256, one entry per degree.
	 */
	public static short[] g_sinTable = 
    {
		0,	   4,   9,  13,  18,  22,  27,  31,  36,  40,  44,  49,  53,  58,  62,  66,
		71,   75,  79,  83,  88,  92,  96, 100, 104, 108, 112, 116, 120, 124, 128, 132,
	   136,  139, 143, 147, 150, 154, 158, 161, 165, 168, 171, 175, 178, 181, 184, 187,
	   190,  193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219, 222, 224, 226, 228,
	   230,  232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251,
	   252,  253, 254, 254, 255, 255, 255, 256, 256, 256, 256
    };
	
	public static int SIN(int deg)
	{
		// Negative angles use sin(-x) = -sin(x); the rest fold into 0..90 by quadrant. Example:
		// SIN(200) folds to 20 and negates, giving -88.
		boolean invert = false;
		
		if(deg < 0)
		{
			invert = true;
			deg = -deg;
		}
		
		int degIndex = deg % 360;
		
		if(degIndex > 270)
		{
			degIndex = 360 - degIndex;
			invert = !invert;
		}
		else if(degIndex > 180)
		{
			degIndex -= 180;
			invert = !invert;
		}
		else if(degIndex > 90)
		{
			degIndex = 180 - degIndex;
		}

		if(invert)
			return -g_sinTable[degIndex];
		
		return g_sinTable[degIndex];
	}

	public static int COS(int deg)
	{
		return SIN(deg + 90);
	}

	public static int ABS(int v)
	{
		return (v < 0) ? -v : v;
	}

	public static int MulFraction(int p, int f, int d)
	{
		// Widens to long so p*f cannot overflow; the quotient truncates toward zero, d must not be
		// zero, and the cast drops high bits if the result exceeds int range.
		long tfp = p;
		long tf = f;
		long r = tfp;
		r *= tf;
		r /= d;
		
		return (int)r;
	}

	/**
	 * The same seed always gives the same result.
	 */
	public static int RAND(int seed)
	{
	    long m = seed;
	    long r = 0;
	    long q = 0;

	    int i = 0;

	    // Shift-register style scrambling of the seed, collecting one bit per step
	    for(i = 32 ; i > 0 ; i--)
	    {
	        m = m^0xFFFFFFFF81010000L^r;
	        if((m&1) != 0)
	            m = (m>>1)|0xFFFFFFFF80000000L;
	        else
	            m >>= 1;
	        r = (r<<1)|(m&1);
	    }

	    if((m&~0x7FFFFFFFL) != 0)
	        q = 0x1L|(r<<1);
	    else
	        q = r<<1;

	    return (int) q;
	}


	/**
	 * Newton iteration with a fixed 32 steps; 16 gives 9, 5, 4, 4. From half the input the estimate
	 * about halves each step until it nears the root, so 32 steps reach it for any int. Input 0
	 * reaches a = 0 and returns before dividing by it.
	 */
	public static int SQRT_Int(int num)
	{
	    int a, b;

	    b = num;
	    a = (b>>1)+1;

	    for(int i = 0 ; i < 32 ; i++)
	    {
	        if (0 == a)
	        {
	            return 0;
	        }

	        a = (a + b/a)>>1;
	    }

	    return a;
	}
}
