/*
 * Integer fixed-point math with 16 fraction bits (65536 is 1.0). Products and quotients go through
 * long intermediates, square roots take 16 Newton steps, and sinFixed, cosFixed and arccosFixed
 * evaluate polynomials in Horner form. The distance helpers and computeAngle build on these, and
 * every member is static.
 */
import java.util.Random;

final class FixedMath {
   static Random random = new Random();

   public static int arccosFixed(int value) {
      // At 1.0 the square-root factor is zero, so the formula would give 102943, which is returned
      // directly. This keeps sqrtFixed away from 0, where its guess halves down to 0 and divFixed
      // then divides by it.
      if(value == 65536) {
         return 102943;
      } else {
         int root = sqrtFixed(65536 - value);
         int term1 = mulFixed(-1228, value);
         int term2 = mulFixed(term1 + 4866, value);
         int term3 = mulFixed(term2 - 13901, value);
         int result = 102943 - mulFixed(root, term3 + 102939);
         return result;
      }
   }

   public static int randomInt(int bound) {
      return Math.abs(random.nextInt()) % bound;
   }

   public static int toInt(int value) {
      return value >> 16;
   }

   public static int toFixed(int value) {
      return value << 16;
   }

   public static int mulFixed(int a, int b) {
      // The long product avoids overflow before the result is rescaled: mulFixed(98304, 131072),
      // 1.5 × 2.0, gives 196608, which is 3.0.
      return (int)(((long)a * (long)b) >> 16);
   }

   public static int divFixed(int a, int b) {
      // Equivalent to (a << 16) / b with long headroom: divFixed(65536, 131072) is 32768 (0.5),
      // and a b of 0 throws ArithmeticException.
      return (int)((((long)a << 32) / (long)b) >> 16);
   }

   public static int sqrtFixed(int value) {
      // Parses as (value + 256) >> 1. Each step averages guess and value/guess, so 262144 (4.0)
      // converges to 131072 (2.0).
      int guess = value + 256 >> 1;

      // Newton iterations
      for(int step = 0; step < 16; ++step) {
         guess += divFixed(value, guess);
         guess >>= 1;
      }

      return guess;
   }

   public static int absFixed(int value) {
      if(value < 0) {
         value *= -1;
      }

      return value;
   }

   public static int sinFixed(int angle) {
      int sign = 1;
      // fold the angle (radians, 16.16) into the first quadrant
      if(angle > 102943 && angle <= 205887) {
         angle = 205887 - angle;
      } else if(angle > 205887 && angle <= 308830) {
         angle -= 205887;
         sign = -1;
      } else if(angle > 308830) {
         angle = 411774 - angle;
         sign = -1;
      }

      // Horner form of angle·(1 + angle²·(498·angle² − 10882)/65536) in 16.16. For example, an
      // angle of 102943 gives 65526.
      int squared = mulFixed(angle, angle);
      int spare = 0;
      int term1 = mulFixed(498, squared);
      int term2 = mulFixed(term1 - 10882, squared);
      int term3 = mulFixed(term2 + 65536, angle);
      int result = sign * term3;
      return result;
   }

   public static int cosFixed(int angle) {
      int sign = 1;
      // fold the angle (radians, 16.16) into the first quadrant
      if(angle > 102943 && angle <= 205887) {
         angle = 205887 - angle;
         sign = -1;
      } else if(angle > 102943 && angle <= 308830) {
         angle -= 205887;
         sign = -1;
      } else if(angle > 308830) {
         angle = 411774 - angle;
      }

      // Same scheme with the even polynomial 1 + angle²·(2328·angle² − 32551)/65536, so an angle
      // of 0 gives 65536.
      int squared = mulFixed(angle, angle);
      int spare = 0;
      int term1 = mulFixed(2328, squared);
      int term2 = mulFixed(term1 - 32551, squared);
      int term3 = term2 + 65536;
      int result = sign * term3;
      return result;
   }

   public static int shiftRight4(int value) {
      return value >> 4;
   }

   public static int shiftLeft4(int value) {
      return value << 4;
   }

   public static int mulFixed12(int a, int b) {
      return (int)(((long)a * (long)b) >> 12);
   }

   public static int sqrtQuarter(int value) {
      int guess = value + 256 >> 1;

      for(int step = 0; step < 16; ++step) {
         int sum = divFixed(value, guess) + guess;
         guess = sum >> 1;
      }

      return guess >> 2;
   }

   public static int toAngleFixed(int degrees) {
      // degrees is 16.16. Multiplying by 205887 and dividing by 180.0 maps 90.0 to 102943, so
      // 205887 stands for the half-turn.
      int scaled = mulFixed(degrees, 205887);
      int halfTurn = toFixed(180);
      return divFixed(scaled, halfTurn);
   }

   public static int distanceFixed(int x1, int y1, int x2, int y2) {
      int dx = absFixed(x1 - x2);
      int dy = absFixed(y1 - y2);
      // The squares overflow int once their sum passes 32767.0, which is a distance near 181. A
      // sum of 1 or less skips the root, keeping sqrtFixed off zero.
      int distance = mulFixed(dx, dx) + mulFixed(dy, dy);
      if(distance > 1) {
         distance = sqrtFixed(distance);
      }

      return distance;
   }

   public static int distanceScaled(int x1, int y1, int x2, int y2) {
      // Dropping 4 bits from each gap and shifting the product by 12 yields the squared sum
      // divided by 16; sqrtQuarter's >> 2 and shiftLeft4 then undo that. For a 300.0 gap the sum
      // is 368640000, its root 4915200, and the result comes back to 19660800 (300.0).
      int dx = shiftRight4(absFixed(x1 - x2));
      int dy = shiftRight4(absFixed(y1 - y2));
      int distance = mulFixed12(dx, dx) + mulFixed12(dy, dy);
      if(distance > 1) {
         distance = sqrtQuarter(distance);
      }

      return shiftLeft4(distance);
   }

   private static int distanceHalf(int x1, int y1, int x2, int y2) {
      // Multiplying by 655360 (10.0) before squaring keeps more low bits for short gaps, and the
      // final divFixed by 10.0 undoes the scaling.
      int dx = mulFixed(655360, shiftRight4(absFixed(x1 - x2)));
      int dy = mulFixed(655360, shiftRight4(absFixed(y1 - y2)));
      int distance = mulFixed12(dx, dx) + mulFixed12(dy, dy);
      if(distance > 1) {
         distance = sqrtQuarter(distance);
      }

      int result = divFixed(shiftLeft4(distance), 655360);
      return result;
   }

   public static int toBallSpeed(int value) {
      int scaled = mulFixed(value, 71671);
      return toInt(scaled);
   }

   public static int computeAngle(int x1, int y1, int x2, int y2, int offsetDegrees) {
      int spare = 0;
      int distance;
      // fall back to finer-grained distance functions for short distances
      if((distance = distanceScaled(x1, y1, x2, y2)) < 65536 && (distance = distanceFixed(x1, y1, x2, y2)) < 65536) {
         distance = distanceHalf(x1, y1, x2, y2);
      }

      int dy;
      if((dy = absFixed(y1 - y2)) == 0) {
         dy = 1;
      }

      // Avoids a division by zero in divFixed when the two points coincide.
      if(distance == 0) {
         distance = 1;
      }

      int ratio = divFixed(dy, distance);
      int offset;
      int baseAngle;
      int result = (baseAngle = arccosFixed(ratio)) + (offset = toAngleFixed(toFixed(offsetDegrees)));
      return result;
   }
}
