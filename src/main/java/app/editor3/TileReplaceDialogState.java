package app.editor3;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class TileReplaceDialogState
{
	public Dialog dialog;
	public TextButton applyButton;
	public TextButton cancelButton;
	public TextButton tileSelectButton;
	public TextButton tileReplaceButton;

	public Label sourceLabel;
	public Label targetLabel;
	public Label countLabel;
	public Label statusLabel;
	public Label infoLabel;

	public int sourceTileId;
	public int targetTileId;

	public int replacedCount;
}
