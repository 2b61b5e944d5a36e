/*
 * Holds the tile-replace dialog's widgets, the chosen source and target tile ids, and a count of
 * replaced tiles. DialogActionListener and ReplaceTilesListener both use this state. Each accessor
 * only reads or writes its public field, so the fields and the accessors can be used
 * interchangeably.
 */
package app.editor3;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public final class TileReplaceDialogState
{
	public Dialog dialog;
	public TextButton selectSourceTileButton;
	public TextButton selectTargetTileButton;
	public TextButton applyButton;
	public TextButton cancelButton;

	public Label titleLabel;
	public Label firstTileLabel;
	public Label secondTileLabel;
	public Label sourceIdLabel;
	public Label targetIdLabel;

	/**
	 * Both ids must be above 0 before ReplaceTilesListener replaces anything. At their default of
	 * 0, a click on apply does nothing.
	 */
	public int sourceTileId;
	public int targetTileId;

	/**
	 * ReplaceTilesListener adds one for each replaced cell. A value above 0 makes it record an
	 * undo step, and a value above 2 makes it notify the renderers.
	 */
	public int replacedCount;

	/**
	 * The getters are named after their fields, with no get prefix.
	 */
	public Dialog dialog()
	{
		return dialog;
	}

	public void setDialog(Dialog dialog)
	{
		this.dialog = dialog;
	}

	public TextButton selectSourceTileButton()
	{
		return selectSourceTileButton;
	}

	public void setSelectSourceTileButton(TextButton selectSourceTileButton)
	{
		this.selectSourceTileButton = selectSourceTileButton;
	}

	public TextButton selectTargetTileButton()
	{
		return selectTargetTileButton;
	}

	public void setSelectTargetTileButton(TextButton selectTargetTileButton)
	{
		this.selectTargetTileButton = selectTargetTileButton;
	}

	public TextButton applyButton()
	{
		return applyButton;
	}

	public void setApplyButton(TextButton applyButton)
	{
		this.applyButton = applyButton;
	}

	public TextButton cancelButton()
	{
		return cancelButton;
	}

	public void setCancelButton(TextButton cancelButton)
	{
		this.cancelButton = cancelButton;
	}

	public Label titleLabel()
	{
		return titleLabel;
	}

	public void setTitleLabel(Label titleLabel)
	{
		this.titleLabel = titleLabel;
	}

	public Label firstTileLabel()
	{
		return firstTileLabel;
	}

	public void setFirstTileLabel(Label firstTileLabel)
	{
		this.firstTileLabel = firstTileLabel;
	}

	public Label secondTileLabel()
	{
		return secondTileLabel;
	}

	public void setSecondTileLabel(Label secondTileLabel)
	{
		this.secondTileLabel = secondTileLabel;
	}

	public Label sourceIdLabel()
	{
		return sourceIdLabel;
	}

	public void setSourceIdLabel(Label sourceIdLabel)
	{
		this.sourceIdLabel = sourceIdLabel;
	}

	public Label targetIdLabel()
	{
		return targetIdLabel;
	}

	public void setTargetIdLabel(Label targetIdLabel)
	{
		this.targetIdLabel = targetIdLabel;
	}
}
