/*
 * Cycles through texture regions where each frame has its own duration in milliseconds, advancing
 * at most one frame per draw and wrapping after the last region. The index keeps advancing while
 * the global settings pause animations, but then only the first region is shown. Each region is
 * drawn as a square of scaled tile size times tile scale, not at the bounds passed to draw.
 */
package app.effects;

import app.bytes.AppSettings;
import app.bytes.MapUtil;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public final class TimedFrameDrawable extends BaseDrawable {
   public long lastFrameTime = 0L;
   public int frameIndex = 0;
   public TextureRegion[] regions;
   public int[] durations;
   public TextureRegion currentRegion;

   public TimedFrameDrawable(TextureRegion[] textures, int[] durations) {
      this.regions = textures;
      this.durations = durations;
   }

   @Override
   public final void draw(Batch batch, float x, float y, float width, float height) {
      float elapsed = (float)(System.currentTimeMillis() - this.lastFrameTime);
      if (this.durations.length <= 0) {
         return;
      }

      // each frame stays for its own duration in milliseconds
      if (elapsed >= (float)this.durations[this.frameIndex]) {
         this.lastFrameTime = System.currentTimeMillis();
         if (this.frameIndex >= this.regions.length - 1) {
            this.frameIndex = 0;
         } else {
            this.frameIndex = this.frameIndex + 1;
         }
      }

      if (AppSettings.instance.pauseAnimations && !AppSettings.instance.playAnimations) {
         this.currentRegion = this.regions[0];
      } else {
         this.currentRegion = this.regions[this.frameIndex];
      }

      if (this.currentRegion != null) {
         batch.draw(this.currentRegion, x, y, MapUtil.getScaledTileSize() * AppSettings.instance.tileScale, MapUtil.getScaledTileSize() * AppSettings.instance.tileScale);
      }
   }
}
