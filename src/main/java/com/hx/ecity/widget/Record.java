/*
 * Maps a position along a span of the given length to a score from 2 to 10 that is highest at both
 * ends. The first and last quarters are each cut into tenths, and each tenth nearer the outer edge
 * scores one higher. The middle half scores 2.
 */
package com.hx.ecity.widget;

public class Record {
	public int getDegrees(float position, float length) {
	    int degrees = 0;
	    float fourParts = length / 4.0f;
	    // Last-quarter tests use the offset from this point. For a position in the middle half the
	    // offset is negative, so no test passes and the final else returns 2.
	    float lastQuarterStart = 3.0f * length / 4.0f;
	    if (position < (fourParts / 10.0f)){
	    	degrees = 10;
	    }    
	    else if (position < (fourParts / 5.0f))
	        degrees = 9;
	    else if (position < ((3.0f * fourParts) / 10.0f))
	        degrees = 8;
	    else if (position < ((2.0f * fourParts) / 5.0f))
	        degrees = 7;
	    else if (position < ((5.0f * fourParts) / 10.0f))
	        degrees = 6;
	    else if (position < ((3.0f * fourParts) / 5.0f))
	        degrees = 5;
	    else if (position < ((7.0f * fourParts) / 10.0f))
	        degrees = 4;
	    else if (position < ((4.0f * fourParts) / 5.0f))
	        degrees = 3;
	    else if (position < ((9.0f * fourParts) / 10.0f))
	        degrees = 2;
	    else if (position < fourParts)
	        degrees = 2;
	    else if ((position - lastQuarterStart) > ((9.0f * fourParts) / 10.0f))
	        degrees = 10;
	    else if ((position - lastQuarterStart) > ((4.0f * fourParts) / 5.0f))
	        degrees = 9;
	    else if ((position - lastQuarterStart) > ((7.0f * fourParts) / 10.0f))
	        degrees = 8;
	    else if ((position - lastQuarterStart) > ((3.0f * fourParts) / 5.0f))
	        degrees = 7;
	    else if ((position - lastQuarterStart) > ((5.0f * fourParts) / 10.0f))
	        degrees = 6;
	    else if ((position - lastQuarterStart) > ((2.0f * fourParts) / 5.0f))
	        degrees = 5;
	    else if ((position - lastQuarterStart) > ((3.0f * fourParts) / 10.0f))
	        degrees = 4;
	    else if ((position - lastQuarterStart) > (fourParts / 5.0f))
	        degrees = 3;
	    else if ((position - lastQuarterStart) > (fourParts / 10.0f))
	        degrees = 2;
	    else
	        degrees = 2;
	    // Example with length 400 (quarter 100, last quarter from 300): position 5 gives 10,
	    // position 345 (offset 45 > 40) gives 5, position 250 gives 2.
	    return degrees;
	}
}
