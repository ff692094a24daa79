/*
 * Moves one falling particle by a speed and an angle in degrees, precomputing per-step x and y
 * deltas scaled by Config so that motion matches the screen size. move() applies the step, flipped
 * while falling, and adds horizontal parallax from Config's offset gap. outOfBounds() and
 * bounceInside() test the position against the screen, and init() places the flake at a random
 * start.
 */
package com.ixnoza.lwp;

public class Flake {
	private double x, y, mAngleInRadians;
	int mSpeed = 0;
	private int mAngleInDegrees = 90;
	private Config mConfig;
	/**
	 * Parallax weight: on each move, x shifts by this value times three times the pending offset
	 * gap.
	 */
	public int disposition = 50;
	public boolean bounceInside = false;

	private boolean movingDown = true;
	private double xDiff = 0, yDiff = 0;

	public Flake(Config config) {
		mAngleInRadians = Math.toRadians(mAngleInDegrees);
		mConfig = config;
	}

	public void setSpeed(int speed) {
		this.mSpeed = speed;
		this.setDiff();
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean isMovingUp() {
		return (this.mSpeed != 0 && mAngleInDegrees > 180 && mAngleInDegrees < 360);
	}

	public boolean isMovingDown() {
		return (this.mSpeed != 0 && mAngleInDegrees > 0 && mAngleInDegrees < 180);
	}

	public boolean isMovingRight() {
		return (this.mSpeed != 0 && (mAngleInDegrees < 45 || mAngleInDegrees > 315));
	}

	public boolean isMovingLeft() {
		return (this.mSpeed != 0 && mAngleInDegrees > 135 && mAngleInDegrees < 225);
	}

	public int getX() {
		return (int)x;
	}

	public int getY() {
		return (int)y;
	}

	public void setMovingDown(boolean movingDown) {
		this.movingDown = movingDown;
		if (isMovingUp()) {
			setAngle(Flake.randomDownAngle());
		}
	}

	public void setAngle(int angle) {
		this.mAngleInDegrees = angle;
		mAngleInRadians = Math.toRadians(angle);
		setDiff();
	}

	/**
	 * curve, curveRange and accel are not used.
	 */
	public void setup(int speed, int angle,
		boolean curve, float curveRange, 
		float accel) {
		this.mSpeed = speed;
		setAngle(angle);
	}

	/**
	 * Must run again whenever the speed or angle changes, since move() uses these cached deltas.
	 */
	private void setDiff() {
		xDiff = mSpeed * Math.cos(mAngleInRadians) * mConfig.mScale;
		yDiff = mSpeed * Math.sin(mAngleInRadians) * mConfig.mScale;
	}

	public void move() {
		if (mSpeed != 0) {
			int d = 1;
			// While falling outside bounce mode the step is negated: an up angle such as 270 at
			// speed 2 and scale 1 gives yDiff -2, and y grows by 2, so the flake moves down.
			if (!bounceInside && movingDown) {
				d = -1;
			}
			if (mAngleInDegrees != 90) {
				x += d * xDiff;
				y += d * yDiff;
			} else {
				// At exactly 90 degrees the step is taken straight from the speed, skipping the
				// trigonometry.
				y -= d * mSpeed * mConfig.mScale;
			}
		}
		// With disposition 50 and an offset gap of 0.1, x shifts left by 15.
		float xOffset = mConfig.getOffsetDiff() * 3;
		x -= disposition * xOffset;
	}

	public static int randomUpAngle() {
		return Config.RANDOM.nextInt(75) + 240;
	}

	public static int randomDownAngle() {
		return Config.RANDOM.nextInt(75) + 60;
	}

	public boolean outOfBounds(int height, int width) {
		if (
				// Check above the top
				(
						(!movingDown || isMovingUp())
						&&
								y < (0 - height)
				)
				||
				// Check below the bottom
				(
						(movingDown || isMovingDown())
								&&
								(y > mConfig.screenHeight || y < (-100 - height))
				)
				||
				(isMovingRight() && x > mConfig.screenWidth + disposition)
				||
				(isMovingLeft() && x < (0 - disposition))
				) {
			return true;
		} else {
			return false;
		}
	}

	public void bounceInside(int height, int width) {
		if (isMovingUp() && y <= (-100)) {
			changeDirection(false);
			System.out.println("b1");
		} else if (isMovingDown() && y + height >= (mConfig.screenHeight + 100)) {
			changeDirection(false);
			System.out.println("b2");
		} else if (mAngleInDegrees > 90 && mAngleInDegrees < 270 && x <= (-100)) {
			changeDirection(true);
			System.out.println("b2");
		} else if ((mAngleInDegrees < 90 || mAngleInDegrees > 270) && x + width >= (mConfig.screenWidth + 100)) {
			changeDirection(true);
			System.out.println("b4");
		} else {
			System.out.println("b-nada angle: " + mAngleInDegrees + " x : " + x + 
				" width: " + width + " h.screenWidth: " + mConfig.screenWidth + " y: " + y + " height: " + height + " h.screenHeight: " + mConfig.screenHeight);
		}
	}

	/**
	 * true mirrors the horizontal component (200 becomes 340, 60 becomes 120) and false mirrors
	 * the vertical one (270 becomes 90), keeping angles within 0 to 360.
	 */
	private void changeDirection(boolean vertical) {
		if (vertical) {
			if (mAngleInDegrees > 180) {
				mAngleInDegrees = 540 - mAngleInDegrees;
			} else {
				mAngleInDegrees = 180 - mAngleInDegrees;
			}
		} else {
			mAngleInDegrees = 360 - mAngleInDegrees;
		}
		mAngleInRadians = Math.toRadians(mAngleInDegrees);
		setDiff();
	}

	public void init(boolean outside, int width, int height) {
		if (outside) {
			this.setLocation(getRandomX(width, height), getRandomYOutside(width, height));
		} else {
			this.setLocation(getRandomX(width, height), getRandomYInside(width, height));
		}
		setAngle(Flake.randomUpAngle());
		this.setSpeed(mSpeed);
	}

	protected int getRandomYOutside(int width, int height) {
		// Starts just above the top edge when falling, otherwise at the bottom edge.
		return movingDown ? 0 - height : mConfig.screenHeight;
	}
	
	protected int getRandomX(int width, int height) {
		int margin = 100;
		// Picks x from -100 up to 100 past the point where the flake's right edge meets the screen
		// edge; screenWidth - width + 200 must be positive or nextInt throws.
		return (-margin) + Config.RANDOM.nextInt(mConfig.screenWidth - width + 2 * margin);
	}
	
	protected int getRandomYInside(int width, int height) {
		return Config.RANDOM.nextInt(mConfig.screenHeight);
	}
}
