package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A level: two worlds of three stages, the art of the loaded world and the houses of the stage,
 * laid out by LevelLoader.
 */
public final class Level
{
	/**
	 * Indexes into the three-entry gift, animation and show arrays; the loader gives VARIANT_2 the
	 * images of VARIANT_1.
	 */
	public static final int VARIANT_0 = 0, VARIANT_1 = 1, VARIANT_2 = 2;
	/**
	 * Positions and speeds keep 8 fraction bits: a value of 256 is one pixel.
	 */
	public static final int FIXED_SHIFT = 8;
	/**
	 * 2 << 8 = 512, two pixels per update.
	 */
	public static final int BASE_SPEED = 2 << FIXED_SHIFT;

	/**
	 * Shared by every level; the loader sets both to topY when it lays out a stage.
	 */
	public static int[] sliceTops = new int[2];

	// house counts per world, stage and variant
	private static final int[][][] levelData = {
		{ { 3, 2, 1 }, { 4, 3, 1 }, { 5, 4, 2 } },
		{ { 4, 3, 1 }, { 5, 4, 2 }, { 6, 5, 2 } }
	};

	// per world and house: the least and the most offset of the chimney from the house's left edge
	private static final int[][][] casaOffsetRanges = {
		{ { 4, 20 }, { 4, 28 }, { 6, 36 }, { 8, 44 }, { 8, 52 } },
		{ { 4, 24 }, { 6, 32 }, { 6, 40 }, { 8, 48 }, { 8, 56 } }
	};

	// fixed point speed per stage
	private static final int[] speedTable = { BASE_SPEED, BASE_SPEED * 5 / 4, BASE_SPEED * 3 / 2 };

	/**
	 * loadedWorld starts at -1 so the first load always reads the world's art. It is set only
	 * after a load succeeds, so a failed load reads the art again next time.
	 */
	public int world, stage, loadedWorld = -1, loadedStage = -1, loadProgress;
	public boolean loading;
	public LevelLoader loader;

	public Image[] giftImages, giftAnimImages, showImages, casaImages;
	public Image[][] chimeneaImages = new Image[2][2];
	public Image playerImage, hookImage, flameImage, nextImage, okImage, koImage, bgImage, shadowImage, starsImage;

	public int startX, posX, posY, fixedX, fixedY, speed, velocity, cursorX, endX;
	public int hitFrames, hitTimer, tickCount;
	public int gauge, maxGauge, lives, state;

	private final Random random = new Random();
	private int[] casaIndexes, casaXs, chimeneaXs, casaBases;
	private int leftCursor, rightCursor, leftOffset, rightOffset, mode, direction;

	/**
	 * Starts loading a stage of a world.
	 */
	public final void load(int world, int stage)
	{
		this.loading = true;
		this.loadProgress = 0;
		this.loader = new LevelLoader(this, world, stage);
		this.loader.start();
	}

	/**
	 * World 0 stands at seven eighths of the screen height, world 1 at six eighths: 182 and 156 on
	 * a 208 pixel screen.
	 */
	public final int groundY(int world)
	{
		return GameScreen.screenHeight * (7 - world) / 8;
	}

	/**
	 * One eighth of the screen height for every world: 26 on a 208 pixel screen.
	 */
	public final int topY(int world)
	{
		return GameScreen.screenHeight >> 3;
	}

	public static final int[][][] levelData()
	{
		return levelData;
	}

	public static final int[][][] casaOffsetRanges()
	{
		return casaOffsetRanges;
	}

	public static final int minGap()
	{
		return 8;
	}

	public static final int maxGap()
	{
		return 40;
	}

	public static final int[] speedTable()
	{
		return speedTable;
	}

	/**
	 * The stage indexes speedTable directly, so it must be 0 to 2, giving 512, 640 or 768: two,
	 * two and a half or three pixels per update.
	 */
	public static final int pickSpeedIndex(Level level)
	{
		return level.stage;
	}

	/**
	 * Returns a random number from min to max, both included.
	 */
	public static final int randomBetween(Level level, int min, int max)
	{
		// max must not be less than min, or nextInt gets a bound below one and throws. With 8 and
		// 40 there are 33 possible gaps.
		return min + level.random.nextInt(max - min + 1);
	}

	public static final int[] casaIndexes(Level level)
	{
		return level.casaIndexes;
	}

	public static final int[] casaXs(Level level)
	{
		return level.casaXs;
	}

	public static final int[] chimeneaXs(Level level)
	{
		return level.chimeneaXs;
	}

	public static final int[] casaBases(Level level)
	{
		return level.casaBases;
	}

	public static final void setCasaIndexes(Level level, int[] casaIndexes)
	{
		level.casaIndexes = casaIndexes;
	}

	public static final void setCasaXs(Level level, int[] casaXs)
	{
		level.casaXs = casaXs;
	}

	public static final void setChimeneaXs(Level level, int[] chimeneaXs)
	{
		level.chimeneaXs = chimeneaXs;
	}

	public static final void setCasaBases(Level level, int[] casaBases)
	{
		level.casaBases = casaBases;
	}

	public static final int firstCasaIndex(Level level)
	{
		return level.leftCursor;
	}

	// the last house on screen, or the first house when none is
	public static final int lastCasaIndex(Level level)
	{
		return Math.max(level.leftCursor, level.rightCursor - 1);
	}

	public static final void setLeftCursor(Level level, int leftCursor)
	{
		level.leftCursor = leftCursor;
	}

	public static final void setRightCursor(Level level, int rightCursor)
	{
		level.rightCursor = rightCursor;
	}

	public static final void setLeftOffset(Level level, int leftOffset)
	{
		level.leftOffset = leftOffset;
	}

	public static final void setRightOffset(Level level, int rightOffset)
	{
		level.rightOffset = rightOffset;
	}

	public static final void setMode(Level level, int mode)
	{
		level.mode = mode;
	}

	public static final void setSpeed(Level level, int speed)
	{
		level.speed = speed;
	}

	public static final void setDirection(Level level, int direction)
	{
		level.direction = direction;
	}
}
