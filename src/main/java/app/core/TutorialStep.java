/*
 * Base for the tutorial phases. Each subclass calls super.update() on every update, which applies
 * the time limit, and then branches on step; every subclass treats any unhandled value as its
 * setup branch. A transition usually pairs closeDialog, new text from setTitle or setMessage, and
 * showDialog. The phase ends with finish, which marks it done and drops the labels so later text
 * setters do nothing. Button highlights go through editor.setButtonState and
 * switchOffButtonsExcept.
 */
package app.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.bytes.AppSettings;
import app.editor.MapState;
import app.editor2.MapEditorScreen;
import app.input.ActionClickListener;

/**
 * Base class for a single phase of the tutorial. A phase drives a small state
 * machine (see {@link #step}) against the map editor state, swapping the
 * message dialog as it goes. A phase ends by itself after ten minutes.
 */
public abstract class TutorialStep
{
	public Dialog dialog;
	/**
	 * The host's current screen must be a MapEditorScreen when a phase is built, or this cast
	 * throws.
	 */
	public final MapEditorScreen editor = (MapEditorScreen) MapState.instance.host.screen;

	/**
	 * The dialog is inset by 64 scaled pixels on each side. For example, width 1080 at scale 1
	 * gives contentWidth 952 and contentX 64.
	 */
	public final float contentWidth = AppSettings.instance.screenWidth - (128 * AppSettings.instance.scale);
	public final float contentHeight = 250 * AppSettings.instance.scale;
	public final float contentX = (AppSettings.instance.screenWidth - contentWidth) / 2;
	/**
	 * Starts at 1 so that the first update of every subclass falls into its setup branch.
	 */
	public int step = 1;
	public final Stage stage;
	public final Skin skin;

	/**
	 * Set only by finish. After that, showDialog no longer opens a dialog.
	 */
	public boolean finished;
	/**
	 * Set together with finished when the time limit runs out, which tells a timeout apart from
	 * normal completion.
	 */
	public boolean timedOut;
	public final long timeoutMillis;

	public Label titleLabel;
	public Label messageLabel;

	public final Table messageTable;
	public final ScrollPane scrollPane;

	public final TextButton okButton;

	public final long startTime;

	public TutorialStep(Stage stage, Skin skin)
	{
		this.stage = stage;
		this.skin = skin;
		finished = false;
		timedOut = false;
		timeoutMillis = 600 * 1000; // timeout in 10 minutes
		titleLabel = new Label("", skin);
		messageLabel = new Label("", skin);
		messageTable = new Table();
		scrollPane = new ScrollPane(messageTable, skin);
		okButton = new TextButton("OK", skin);
		okButton.addListener(new ActionClickListener(1, this));
		startTime = System.currentTimeMillis();
	}

	/** Switches off every known editor button state except the given one. */
	public final void switchOffButtonsExcept(String buttonToKeep)
	{
		// Covers buttons "1" to "18" and "26". The tool buttons "19" to "25" used by the
		// object-layer phase are not touched here.
		if (!buttonToKeep.equals("1"))
		{
			editor.setButtonState("1", false);
		}

		if (!buttonToKeep.equals("2"))
		{
			editor.setButtonState("2", false);
		}
		if (!buttonToKeep.equals("3"))
		{
			editor.setButtonState("3", false);
		}
		if (!buttonToKeep.equals("4"))
		{
			editor.setButtonState("4", false);
		}
		if (!buttonToKeep.equals("5"))
		{
			editor.setButtonState("5", false);
		}
		if (!buttonToKeep.equals("6"))
		{
			editor.setButtonState("6", false);
		}
		if (!buttonToKeep.equals("7"))
		{
			editor.setButtonState("7", false);
		}
		if (!buttonToKeep.equals("8"))
		{
			editor.setButtonState("8", false);
		}
		if (!buttonToKeep.equals("9"))
		{
			editor.setButtonState("9", false);
		}
		if (!buttonToKeep.equals("10"))
		{
			editor.setButtonState("10", false);
		}
		if (!buttonToKeep.equals("11"))
		{
			editor.setButtonState("11", false);
		}
		if (!buttonToKeep.equals("12"))
		{
			editor.setButtonState("12", false);
		}
		if (!buttonToKeep.equals("13"))
		{
			editor.setButtonState("13", false);
		}
		if (!buttonToKeep.equals("14"))
		{
			editor.setButtonState("14", false);
		}
		if (!buttonToKeep.equals("15"))
		{
			editor.setButtonState("15", false);
		}
		if (!buttonToKeep.equals("16"))
		{
			editor.setButtonState("16", false);
		}
		if (!buttonToKeep.equals("17"))
		{
			editor.setButtonState("17", false);
		}
		if (!buttonToKeep.equals("18"))
		{
			editor.setButtonState("18", false);
		}
		if (!buttonToKeep.equals("26"))
		{
			editor.setButtonState("26", false);
		}
	}

	public final boolean getFinished()
	{
		return finished;
	}

	public final void closeDialog()
	{
		// Does nothing when no dialog is open, so repeated calls have no further effect.
		if (dialog != null)
		{
			dialog.hide();
			dialog.clear();
			dialog.remove();
			dialog = null;
			AppSettings.instance.dialogShowing = false;
		}
	}

	public final void showDialog()
	{
		if (finished)
		{
			return;
		}

		// The same message table and scroll pane are reused by every new dialog, so the table is
		// cleared first to drop the previous labels.
		messageTable.clear();
		messageTable.setSize(contentWidth, contentHeight - (100 * AppSettings.instance.scale));
		dialog = new Dialog("", skin);
		dialog.setBounds(contentX, 0, contentWidth, contentHeight);
		dialog.getContentTable().add(scrollPane);
		dialog.setName("tutorial");

		// An empty title is left out, so only the message row is shown.
		if (!titleLabel.getText().toString().equals(""))
		{
			messageTable.add(titleLabel).spaceBottom(32 * AppSettings.instance.scale);
		}

		messageTable.row();
		messageTable.add(messageLabel);
		dialog.getButtonTable().add(okButton).minWidth(100 * AppSettings.instance.scale);
		// Any actor already named "tutorial" is removed before the new dialog is added, which
		// keeps a single tutorial dialog on the stage.
		Array<Actor> actors = stage.getActors();
		if (actors != null)
		{
			Iterator<Actor> it = actors.iterator();
			while (it.hasNext())
			{
				Actor next = it.next();
				String name = next.getName();
				if (name != null && name.equals("tutorial"))
				{
					next.remove();
				}
			}
		}

		if (dialog != null)
		{
			stage.addActor(dialog);
		}

		if (dialog != null)
		{
			AppSettings.instance.dialogShowing = true;
			dialog.setVisible(true);
		}
	}

	public final void finish()
	{
		closeDialog();
		// The labels are nulled so that later setTitle and setMessage calls skip them; showDialog
		// is blocked separately by finished.
		if (titleLabel != null)
		{
			titleLabel.clear();
			titleLabel = null;
		}
		if (messageLabel != null)
		{
			messageLabel.clear();
			messageLabel = null;
		}
		finished = true;
	}

	public final void setMessage(String message)
	{
		if (messageLabel != null)
		{
			messageLabel.clear();
			messageLabel.setText(message);
		}
	}

	public final void setTitle(String title)
	{
		if (titleLabel != null)
		{
			titleLabel.clear();
			titleLabel.setText(title);
		}
	}

	public void update()
	{
		// For example, 600000 ms after construction the phase finishes as timed out, and every
		// listed button except "8" is switched off.
		if (System.currentTimeMillis() - startTime >= timeoutMillis)
		{
			timedOut = true;
			finish();
			switchOffButtonsExcept("8");
		}
	}
}
