/*
 * Loads a level's images and lays out its houses on a background thread, writing every result into
 * the shared Level object that the constructor receives. Images shared by all worlds are loaded
 * only while their fields are still null, and world-specific images are reloaded only when the
 * requested world differs from loadedWorld. After loading, it resets position and motion, places
 * the houses left to right with random gaps, and sets the starting mode, speed, gauge and lives.
 * On success it records the loaded world and stage and clears loading; on an exception it zeroes
 * the gauge instead, and both paths clear level.loader.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LevelLoader extends Thread
{
	private final Level level;
	
    /**
     * Only stores world and stage in the Level; no image is loaded until the thread is started and
     * run executes.
     */
    public LevelLoader(Level level, int world, int stage)
    {
    	this.level = level;
    	this.level.world = world;
    	this.level.stage = stage;
    }
    
    public final void run()
    {
    	int k;
    	
        try { 
        	System.gc();
        	
        	if (this.level.giftImages == null)
            {
            	this.level.giftImages = new Image[3];
                this.level.giftImages[Level.VARIANT_0] = 
                	Image.createImage("/gift" + Level.VARIANT_0 + ".png");
                this.level.giftImages[Level.VARIANT_1] = 
                	Image.createImage("/gift" + Level.VARIANT_1 + ".png");
                // Variant 2 reuses the variant 1 image, so both slots point to the same Image and
                // no third file is read.
                this.level.giftImages[Level.VARIANT_2] = this.level.giftImages[Level.VARIANT_1];
            }

        	if (this.level.giftAnimImages == null)
        	{
        		this.level.giftAnimImages = new Image[3];
        		this.level.giftAnimImages[Level.VARIANT_0] = 
        			Image.createImage("/giftanim" + Level.VARIANT_0 + ".png");
        		this.level.giftAnimImages[Level.VARIANT_1] = 
    				Image.createImage("/giftanim" + Level.VARIANT_1 + ".png");
    			this.level.giftAnimImages[Level.VARIANT_2] = this.level.giftAnimImages[Level.VARIANT_1];
        	}
        	
        	if (this.level.showImages == null)
        	{
            	this.level.showImages = new Image[3];
                this.level.showImages[Level.VARIANT_0] = 
                	Image.createImage("/show" + Level.VARIANT_0 + ".png");
                this.level.showImages[Level.VARIANT_1] = 
                	Image.createImage("/show" + Level.VARIANT_1 + ".png");
                this.level.showImages[Level.VARIANT_2] = this.level.showImages[Level.VARIANT_1];
        	}

        	if (this.level.playerImage == null)
    			this.level.playerImage = Image.createImage("/player.png");

        	if (this.level.hookImage == null)
        		this.level.hookImage = Image.createImage("/hook.png");

        	if (this.level.flameImage == null)
        		this.level.flameImage = Image.createImage("/flame.png");

        	if (this.level.nextImage == null)
        		this.level.nextImage = Image.createImage("/next.png");

        	if (this.level.okImage == null)
        		this.level.okImage = Image.createImage("/ok.png");

        	if (this.level.koImage == null)
        		this.level.koImage = Image.createImage("/ko.png");

        	// A new stage in the same world keeps the loaded world images and only rebuilds the
        	// layout below.
        	if (this.level.world != this.level.loadedWorld)
        	{
        		this.level.bgImage = Image.createImage("/bg" + this.level.world + ".png");
        		// Yielding between image decodes gives other threads a chance to run during the
        		// long load.
        		Thread.yield();
        		
        		this.level.shadowImage = Image.createImage("/shadow" + this.level.world + ".png");
        		Thread.yield();
        		
        		this.level.casaImages = new Image[5];
        		for (k = 0; k < 5; k++)
        		{
        			this.level.casaImages[k] = Image.createImage("/casa" + this.level.world + k + ".png");
        			Thread.yield();
        			
        			// loadProgress rises by one for each of the five house images, then jumps to
        			// 10 once the world images are done.
        			this.level.loadProgress++;
        		}
        		
        		this.level.starsImage = Image.createImage("/stars" + this.level.world + ".png");
        		
        		// The loop runs world + 1 times, so world 0 loads one chimney pair and world 2
        		// loads three, and chimeneaImages needs at least that many columns per variant.
        		for (k = 0; k <= this.level.world; k++)
        		{
        			this.level.chimeneaImages[Level.VARIANT_0][k] = Image.createImage(
        				"/chimenea" + this.level.world + k + Level.VARIANT_0 + ".png");
            		Thread.yield();
        			this.level.chimeneaImages[Level.VARIANT_1][k] = Image.createImage(
        				"/chimenea" + this.level.world + k + Level.VARIANT_1 + ".png");
            		Thread.yield();
        		}
        		
        		this.level.loadProgress = 10;
        	}

    		this.level.startX = -GameScreen.halfWidth;
    		this.level.posX = this.level.startX;
    		this.level.posY = GameScreen.halfHeight / 4;

    		this.level.fixedX = this.level.posX << Level.FIXED_SHIFT;
    		this.level.fixedY = this.level.posY << Level.FIXED_SHIFT;
    		this.level.speed = Level.BASE_SPEED;
    		this.level.velocity = 0;
            this.level.hitFrames = 0;
            this.level.hitTimer = 0;
            this.level.tickCount = 0;
            
            // The house count is the variant 0 count plus the variant 1 count for this world and
            // stage; for example, 4 and 6 give ten houses, so all four arrays get length 10.
            final int casaCount = Level.levelData()[this.level.world][this.level.stage][Level.VARIANT_1] + 
            	Level.levelData()[this.level.world][this.level.stage][Level.VARIANT_0];
            
            Level.setCasaIndexes(this.level, new int[casaCount]);
            Level.setCasaXs(this.level, new int[casaCount]);
            Level.setChimeneaXs(this.level, new int[casaCount]);
            Level.setCasaBases(this.level, new int[casaCount]);
            
            // startX is -halfWidth, so the cursor starts at twice halfWidth, one full screen
            // width, before a random gap is added.
            this.level.cursorX = GameScreen.halfWidth - this.level.startX;
            this.level.cursorX += Level.randomBetween(this.level, Level.minGap(), Level.maxGap());
            Level.setLeftCursor(this.level, 0);
            Level.setRightCursor(this.level, 0);
            
            // lay out the houses one after another, separated by random gaps
            for (k = 0; k < casaCount; k++)
            {
            	// The index selects an entry of the five-entry casaImages array.
            	int casaIndex = Level.casaIndexes(this.level)[k] = Level.randomBetween(this.level, 0, 4);
            	
            	this.level.cursorX += Level.randomBetween(this.level, Level.minGap(), Level.maxGap());
            	
            	// casaXs holds each house's centre and the cursor moves to its right edge; for
            	// example, a cursor of 240, a gap of 30 and a width of 60 give a centre of 300 and
            	// a new cursor of 330.
            	int halfCasaWidth = this.level.casaImages[casaIndex].getWidth() >> 1;
            	Level.casaXs(this.level)[k] = this.level.cursorX + halfCasaWidth;
            	this.level.cursorX = Level.casaXs(this.level)[k] + halfCasaWidth;
            	
            	int chimeneaOffset = Level.randomBetween(this.level, Level.casaOffsetRanges()[this.level.world][casaIndex][0], 
            			Level.casaOffsetRanges()[this.level.world][casaIndex][1]);
            	// The chimney position is measured from the house's left edge, plus an offset
            	// drawn from the range for this world and house image.
            	Level.chimeneaXs(this.level)[k] = Level.casaXs(this.level)[k] - halfCasaWidth + chimeneaOffset;
            	
            	Level.casaBases(this.level)[k] = this.level.groundY(this.level.world);
            	
            	// A house whose left edge lies before the screen width is visible at the start, so
            	// rightCursor ends one past the last such house.
            	if (Level.casaXs(this.level)[k] - halfCasaWidth < GameScreen.screenWidth)
            	{
            		Level.setRightCursor(this.level, k + 1);
            		Level.setLeftOffset(this.level, halfCasaWidth);
            	}
            	
        		Thread.yield();
            }

            Thread.sleep(500);

            // endX lies twice halfWidth beyond the last house's right edge, and the cursor then
            // moves one more screen width past it.
            this.level.cursorX += GameScreen.halfWidth - this.level.startX;
            this.level.endX = this.level.cursorX;
            this.level.cursorX += GameScreen.screenWidth;
            
            // These calls replace the offsets set inside the loop with the half widths of the
            // houses at firstCasaIndex and lastCasaIndex.
            Level.setRightOffset(this.level, this.level.casaImages[Level.casaIndexes(this.level)[Level.firstCasaIndex(this.level)]].getWidth() >> 1);
            Level.setLeftOffset(this.level, this.level.casaImages[Level.casaIndexes(this.level)[Level.lastCasaIndex(this.level)]].getWidth() >> 1);
            
            System.gc();
            
            Level.sliceTops[0] = this.level.topY(this.level.world);
            Level.sliceTops[1] = this.level.topY(this.level.world);
            
            Level.setMode(this.level, 1);
            Level.setSpeed(this.level, Level.speedTable()[Level.pickSpeedIndex(this.level)]);
            Level.setDirection(this.level, 0);
             
        	// loadedWorld is updated only after every image and the layout have succeeded, so the
        	// next call for this world skips only images that were actually loaded.
        	this.level.loadedWorld = this.level.world;
        	this.level.loadedStage = this.level.stage;

        	this.level.gauge = this.level.maxGauge = 200;
        	this.level.lives = 3;
        	this.level.state = 0;
        	
        	// loading is cleared only on success; after an exception it stays set with a zero
        	// gauge, while the finally block clears level.loader in both cases.
        	this.level.loading = false;
        }
        catch (Exception ex) { this.level.gauge = 0; }
        finally { this.level.loader = null; }
    }
}
