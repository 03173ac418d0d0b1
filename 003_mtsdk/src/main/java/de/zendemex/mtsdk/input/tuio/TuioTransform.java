/*
 * Maps raw TUIO touch and object samples into the SDK coordinate system. It applies an optional
 * 180° flip, then scale and offset. Both apply methods change the given input in place, and
 * flipping comes before scaling so the flip mirrors raw coordinates. IDENTITY leaves inputs
 * untouched.
 */
package de.zendemex.mtsdk.input.tuio;

import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.TouchInput;

/**
 * Helper class to transform the raw tuio coordinates into the established
 * mtsdk coordinate system
 */
public class TuioTransform
{
	/**
	 * Both apply methods are overridden as no-ops, so inputs keep their exact values instead of
	 * passing through the 0/1 arithmetic.
	 */
	public static final TuioTransform IDENTITY = new TuioTransform( 0, 0, 1, 1, false )
	{
		@Override
		public void applyToTouchInput( final TouchInput input )
		{}

		@Override
		public void applyToObjectInput( final ObjectInput input )
		{}
	};

	private double scaleX;
	private double scaleY;
	private double offsetX;
	private double offsetY;
	private double accelerationScale;
	private boolean rotateBy180;

	public TuioTransform( final double offsetX, final double offsetY, final double scaleX, final double scaleY, boolean rotateBy180 )
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotateBy180 = rotateBy180;

		// The root mean square of the two scales gives one factor for the scalar acceleration; for
		// example, scaleX 2 and scaleY 1 give sqrt(2.5) ≈ 1.58.
		accelerationScale = Math.sqrt( ( scaleX * scaleX + scaleY * scaleY ) / 2 );
	}

	public double getScaleX()
	{
		return scaleX;
	}

	public double getScaleY()
	{
		return scaleY;
	}

	public double getOffsetX()
	{
		return offsetX;
	}

	public double getOffsetY()
	{
		return offsetY;
	}

	public boolean isRotateBy180()
	{
		return rotateBy180;
	}
	public void applyToTouchInput( final TouchInput input )
	{
		if( rotateBy180 )
		{
			// Rotation by 180°, flip coordinates and corresponding velocity vector
			input.x = 1 - input.x;
			input.y = 1 - input.y;
			input.xVelocity = -input.xVelocity;
			input.yVelocity = -input.yVelocity;
		}
		// Velocities get the scale but not the offset. Example: raw x 0.2 flips to 0.8, and with
		// offset 0.1 and scale 0.5 it ends at 0.5.
		input.x = offsetX + input.x * scaleX;
		input.y = offsetY + input.y * scaleY;
		input.xVelocity *= scaleX;
		input.yVelocity *= scaleY;
		input.mAccel *= accelerationScale;
	}

	public void applyToObjectInput( final ObjectInput input )
	{
		if( rotateBy180 )
		{
			// rotation by 180°, flip coordinates and angle as well as corresponding velocity vector
			input.x = 1 - input.x;
			input.y = 1 - input.y;
			// Adds half a turn and wraps, so 1.5π becomes 2.5π mod 2π = 0.5π.
			input.angle = (input.angle + Math.PI) % (2 * Math.PI);
			input.xSpeed = -input.xSpeed;
			input.ySpeed = -input.ySpeed;
		}

		input.x = offsetX + input.x * scaleX;
		input.y = offsetY + input.y * scaleY;
		input.xSpeed *= scaleX;
		input.ySpeed *= scaleY;
		input.mAccel *= accelerationScale;
	}
}
