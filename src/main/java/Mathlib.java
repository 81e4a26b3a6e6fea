/*
 * Fixed-point math in 16.16 format, where 65536 is 1.0, with 20.12 variants for distance work. It
 * provides conversion and arithmetic helpers, polynomial sine, cosine and arcsine, distances, and
 * the angle of a segment built on them. Trig angles are radians in 16.16.
 */
import java.util.Random;

final class Mathlib {
	static final int AS1=-1228;
	static final int AS2=4866;
	static final int AS3=13901;
	static final int AS4=102939;
	
	public static final int PI=205887;
	public static final int PI_OVER_2=102943;
   
	static Random random = new Random();

	static final int SK1=498;
	static final int SK2=10882;
	static final int CK1=2328;
	static final int CK2=32551;
	
	public static int getRandomNum( int uBound  ) {
		int ranNum;
		
		// uBound must be non-zero, since % by zero throws.
		ranNum = Math.abs( random.nextInt() ) % uBound;
		
	    return ranNum;
	}
	
	public static int toInt(int operand1) {
		return operand1 >> 16;
	}
	
	public static int intToFP(int operand1) {
		return operand1 << 16;
	}
	
	public static int Mul(int operand1,int operand2) {
		// The product is formed in 64 bits and shifted back; e.g. 2.0 times 1.5 is 131072 * 98304
		// >> 16 = 196608, which is 3.0.
		return (int)( ((long)operand1 * (long)operand2) >> 16);
	}
	
	public static int Div(int operand1,int operand2) {
		// Shifting the dividend left 32 before dividing keeps 16 extra fraction bits, and >> 16
		// then returns to 16.16. A zero divisor throws ArithmeticException.
		return (int)((((long)operand1 << 32) / (long)operand2) >> 16);
	}
	
	public static int Sqrt(int operand1) {
		// Newton's method: 16 rounds of averaging the estimate with operand1 / estimate, starting
		// from half of operand1 + 256. FPDist and FP16Dist call it only for values above 1.
		int estimate = (operand1+256)>>1;
		int i = 0;
		
		for ( ; i < 16; ++i) {
			estimate = ( estimate + Div( operand1, estimate ) ) >> 1;
		}
		
		return estimate;
	}
	
	public static int Abs(int operand1) {
		if (operand1 < 0) {
			operand1 *= -1;
		}
		return operand1;
	}	
	
	public static int ArcSin(int a0) {
		// Exactly 1.0 returns PI/2 directly. Otherwise the result is PI/2 minus sqrt(1 - a0) times
		// a cubic in a0, built from AS1 to AS4 by Horner's rule.
		if (a0 == 65536) {
			return PI_OVER_2;
		}
		
		int a4=Sqrt((65536-a0));
		int a6=Mul(AS1,a0);
		
		a6=a6+AS2;
		
		a6=Mul(a6,a0);
		a6=a6-AS3;
		a6=Mul(a6,a0);
		a6=a6+AS4;
		
		a6=Mul(a4,a6);
		
		return	PI_OVER_2-a6;
	}
	
    public static int Sin(int angle) {
        int coef0 = 65536;
        int coef1 = 498;
        int coef2 = 10882;

        int s = 1;
        // Folds the angle into 0 to PI/2 and keeps the sign in s, then evaluates ((SK1 * a^2 -
        // SK2) * a^2 + 1.0) * a, reusing a^2.
        if (angle > PI_OVER_2 && angle <= PI) {
            angle = PI - angle;
            s = 1;
        } else if (angle > PI && angle <= 308830) {
            angle -= PI;
            s = -1;
        } else if (angle > 308830) {
            angle = 2*PI - angle;
            s = -1;
        }

        int a2 = Mul(angle,angle);

        int result = Mul(coef1, a2);
        result -= coef2;
        result = Mul(result, a2);
        result += coef0;
        result = Mul(result, angle);
        result *= s;
        
        return  result;
    }

    public static int Cos(int angle) {
        int coef0 = 65536;
        int coef1 = 2328;
        int coef2 = 32551;

        int s = 1;
        if (angle > PI_OVER_2 && angle <= PI) {
            angle = PI - angle;
            s = -1;
            
        } else if (angle > PI_OVER_2 && angle <= 308830) {
            angle -= PI;
            s = -1;
        } else if (angle > 308830) {
            angle = 2*PI - angle;
            s = 1;
        }

        // Evaluates the even polynomial (CK1 * a^2 - CK2) * a^2 + 1.0 on the folded angle a, then
        // applies the sign s.
        int a2=Mul(angle,angle);

        int result = Mul(coef1, a2);
        result = result - coef2;
        result = Mul(result, a2);
        result = result + coef0;
        result = result * s;
        
        return result; 
    }

	//This mod converts the fp 16 value into a fp 12
	public static int FP16toFP12(int operand1) {
		return (operand1 >> 4);
	}

	//This mod converts the fp 12 value back to the fp 16 value	
	public static int FP12toFP16(int operand1) {
		return (operand1 << 4);
	}

	public static int FP12toInt(int operand1) {
		return (operand1 >> 12);
	}
	
	public static int Mul12(int operand1,int operand2) {
		return (int)( ((long)operand1 * (long)operand2) >> 12);
	}
	
	public static int Div12(int operand1,int operand2) {
		return (int)((((long)operand1 << 24) / (long)operand2) >> 12);
	}
	
	public static int Sqrt12(int operand1) {
		int estimate = (operand1+256)>>1;
		int i = 0;
		for ( ; i < 16; ++i) {
			estimate = ( estimate + Div( operand1, estimate ) ) >> 1;
		}
		
		// The 16.16 iteration above is reused, and the shift right by 2 rescales its result to 12
		// fraction bits.
		estimate = estimate >> 2;
		
		return estimate;
	}	
		
	public static int FP16toRad(int degree) {
		// Converts degrees to radians, both in 16.16, as degree * PI / 180; e.g. 90.0 gives
		// PI_OVER_2, up to rounding.
		return Div(Mul(degree, PI), intToFP(180));
	}
	
	public static int FPDist(int x1,int y1,int x2,int y2) {
		int dx = Abs( x1 - x2 );
		int dy = Abs( y1 - y2 );
		int dist = Mul(dx,dx) + Mul(dy,dy);
		
		// Sqrt runs only above 1, so 0 and 1 come back unchanged.
		if ( dist > 1 ) {
			dist = Sqrt(dist);
		}	
		
		return dist;
	}

	public static int FP16Dist(int x1,int y1,int x2,int y2) {
		int dx = FP16toFP12( Abs( x1 - x2 ) );
		int dy = FP16toFP12( Abs( y1 - y2 ) );
		// Squaring at 12 fraction bits lets larger differences fit before the int sum overflows;
		// the result is shifted back to 16.16.
		int dist = Mul12(dx,dx) + Mul12(dy,dy);
		
		if ( dist > 1 ) {
			dist = Sqrt12( dist );
		}	
		
		return FP12toFP16(dist);
	}
	
	public static int FPSMDist(int x1,int y1,int x2,int y2) {
		// Both differences are scaled by 10 before squaring, and the distance is divided by 10
		// afterwards, which keeps more precision for short segments.
		int dx = Mul( 10 << 16, FP16toFP12( Abs( x1 - x2 ) ) );
		int dy = Mul( 10 << 16, FP16toFP12( Abs( y1 - y2 ) ) );
		int dist = Mul12(dx,dx) + Mul12(dy,dy);
		
		if ( dist > 1 ) {
			dist = Sqrt12( dist );
		}	
		
		dist = FP12toFP16(dist );
		
		return Div(dist, 10 << 16);
	}	
	
	// 71671 is about 1.0936 in 16.16 fixed point (yards per meter)
	public static int MtoY(int meters) {
		return toInt(Mul(meters, 71671));
	}	
	public static int YtoM(int yards) {
		return toInt(Div(Mathlib.intToFP(yards), 71671));
	}		
	
	public static int Angle(int x1,int y1,int x2,int y2, int offsetDegree) {
		
		int dist = 0;
		
		// Falls back from FP16Dist to FPDist to FPSMDist while the distance is under 1.0, so short
		// segments get the finer methods.
		if ( (dist = FP16Dist(x1,y1,x2,y2) ) < 65536 ) {
			if ( (dist = FPDist(x1,y1,x2,y2) ) < 65536 ) {
				dist = FPSMDist( x1, y1, x2, y2);
			} 
		}
		
		// Only the y difference is used, so ArcSin(dy / dist) gives the segment's angle from the x
		// axis, between 0 and PI/2 in every direction.
		int dx = Abs( y1- y2 );

		if (dx == 0) {
			dx = 1;
		}

		// These guards keep Div from dividing by zero; two equal points give Div(1, 1) = 1.0, so
		// ArcSin returns PI/2.
		if (dist == 0) {
			dist = 1;
		}

		// offsetDegree is converted from whole degrees to radians and added.
		return ArcSin( Div( dx,dist) ) + FP16toRad(intToFP(offsetDegree));
	}
}
