/*
 * Draws a list of texture regions as one drawable. With animated false it shows only the first
 * frame; otherwise it steps to the next frame once a second has passed since the last step,
 * wrapping after the last. Frames come in through addFrame, and the index and timestamp advance
 * only inside draw, so the animation moves only while something draws it.
 */
package app.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public final class AnimatedRegionDrawable extends TextureRegionDrawable {

	public final Array frames = new Array(0);
	public long lastFrameTime;
	public int frameIndex;
	public TextureRegion currentRegion;
	public boolean animated;

	/**
	 * Splits each dimension evenly into padding, e.g. 32 by 16 gives 16 left and right, 8 top and
	 * bottom.
	 */
	public AnimatedRegionDrawable(float width, float height) {
		float half = width / 2.0F;
		this.setLeftWidth(half);
		this.setRightWidth(half);
		half = height / 2.0F;
		this.setTopHeight(half);
		this.setBottomHeight(half);
		this.setMinWidth(width);
		this.setMinHeight(height);
	}

	public final void addFrame(TextureRegion region) {
		this.frames.add(region);
	}

	@Override
	public final void draw(Batch batch, float x, float y, float width, float height) {
		if (this.frames.size > 0) {
			if (this.animated) {
				// advance one frame per second, wrapping back to the first
				if (System.currentTimeMillis() - this.lastFrameTime >= 1000.0F) {
					this.lastFrameTime = System.currentTimeMillis();
					if (this.frameIndex >= this.frames.size - 1) {
						this.frameIndex = 0;
					} else {
						this.frameIndex = this.frameIndex + 1;
					}
				}
				this.currentRegion = (TextureRegion) this.frames.get(this.frameIndex);
			} else {
				this.currentRegion = (TextureRegion) this.frames.get(0);
			}

			// Draws at the region's own pixel size; the width and height passed in are not used.
			batch.draw(this.currentRegion, x, y);
		}
	}
}
