/*
 * A text button whose font colour swaps between two colours at most once per intervalMillis,
 * checked on each draw before the normal drawing.
 */
package app.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class BlinkingTextButton extends TextButton {

   public final Color primaryColor;
   public final Color secondaryColor;
   public long lastToggleTime;
   public final float intervalMillis = 1000.0F;


   public BlinkingTextButton(String text, Skin skin, Color primary, Color secondary) {
      super(text, skin);
      // The copied style is the one whose fontColor is swapped below.
      setStyle(new TextButtonStyle(getStyle())); // its own style: blinking leaves the skin's shared style alone
      this.primaryColor = primary;
      this.secondaryColor = secondary;
   }

   @Override
   public final void draw(Batch batch, float parentAlpha) {
      if ((float)(System.currentTimeMillis() - this.lastToggleTime) >= this.intervalMillis) {
         this.lastToggleTime = System.currentTimeMillis();
         TextButtonStyle style = this.getStyle();
         // Compares by reference, so unless the style already holds the primary instance, the
         // first swap sets the primary colour; with lastToggleTime starting at 0 that swap happens
         // on the first draw.
         if (style.fontColor == this.primaryColor) {
            style.fontColor = this.secondaryColor;
         } else {
            style.fontColor = this.primaryColor;
         }
      }
      super.draw(batch, parentAlpha);
   }
}
