package base;

import com.badlogic.gdx.ScreenAdapter;

/** The screen base class: MapEditorScreen overrides the lifecycle methods it uses. */
public abstract class BaseScreen extends ScreenAdapter {
}
