package app.bytes;

import com.badlogic.gdx.Gdx;

/** The editor's UI metrics and its tool, dialog and session flags: one instance, {@link #instance}. */
public final class AppSettings {
	/**
	 * Created when the class is first loaded. The constructor measures at once, so if the graphics
	 * backend isn't ready yet, every metric stays zero until measure() runs again.
	 */
	public static final AppSettings instance = new AppSettings();

	// Metrics of the real screen (set by measure())
	public int screenWidth, screenHeight, dialogWidth, dialogHeight;
	/**
	 * Screen density from the platform, replaced by 1 when it reports zero or less.
	 */
	public float scale;
	public boolean landscape;

	// Layout
	public float tilesetPaneHeight;
	public float tileScale = 1f;
	public boolean compactMode, leftPaneShown, rightPaneShown, toolbarLocked, tilesetPanelVisible, showTileset,
		showAllTiles, singleLayerView, inputLocked, texturesEnabled, pauseAnimations, playAnimations,
		minimapVisible, showGrid;

	// Map / document / session
	public int formatIndex;
	public boolean mapLoaded, isometric, modified, supportTmEditor, saveBusy, stateRestored,
		importBusy, openingProject, awaitingSave, setProperty, tilesetLoading;

	// Tools (toolbar buttons: 4 fill, 5 erase, 17 copy, 18 paste; 19-25 object tools; move-vertex checkbox)
	public boolean fillToolOn, eraseMode, copyToolOn, pasteToolOn, flipVerticalRequested, flipHorizontalRequested, rectangleTool,
		ellipseTool, polygonTool, polylineTool, moveVertexTool, selectTool, bucketTool, vertexEditing,
		vertexToolPending, draftActive;
	/**
	 * The only tool flag that starts on; every other tool flag starts false.
	 */
	public boolean paintMode = true;

	// Help mode: set while the help dialog is open; the controls then open their tutorial video instead of acting
	public boolean helpMode;

	// Dialog open flags (one per dialog)
	public boolean menuOpen, dialogOpen, tilesetDialogOpen, tilesetPropertiesOpen, settingsOpen, animationOpen, backgroundOpen,
		toolsDialogOpen, mirrorDialogOpen, randomMapDialogOpen, textOpen, typeDialogOpen, objectDialogOpen,
		exitDialogOpen, helpDialogActive, replaceDialogOpen, textDialogOpen, saveProjectOpen,
		newMapDialogOpen, resizeDialogOpen, exportDialogOpen, propertiesDialogOpen, folderPickOpen;

	// Tutorial progress
	public boolean tutorialStarted, dialogShowing;

	// Flags that are only read or only reset in the code as it stands
	public float zoomLevel;
	public boolean alignCenter, allowEdit, animations, autoFit, autoSave, colorPickerOpen, compact, confirmExit, confirmOpen,
		copyMode, cropOnSave, cutMode, darkTheme, debugMode, dialogPending, dragMode, dragging, drawBorders,
		drawingMode, enableUndo, eraseTool, exportAll, fillMode, fillTool, flagA, flagB, flagC, flagD, flagE, flagF,
		flipMode, fullscreen, gridVisible, hideLayers, highlightSelection, invertZoom,
		lockLayers, lockMode, mapInfoOpen, metricsOn, moveVertexMode, multiSelect, outline, overlayOpen,
		paintTool, panelOpen, panelVisible, pasteMode, pauseInput, pendingBrush, pickMode, pickTool, pickerOpen,
		polygonOpen, polygonPlacing, popupOpen, pressureSensitive, previewMode, previewOpen, propertiesOpen,
		recentFiles, rectSelect, resizeOnLoad, restoreState, rotateMode, roundCorners, scaleToggle, scrollLock,
		selectMode, showCoords, showHints, showLabels, showTiles, sidebarOpen, smoothLines, snapGuides,
		snapToGrid, softKeyboard, stampTool, textTool, tilesOpen, tilesetReady, toastVisible, touchEnabled,
		useMask, windowOpen, wrapText, zoomLock;

	/**
	 * Private, so the static instance is the only one.
	 */
	private AppSettings() {
		measure();
	}

	/** Reads the screen size and density of the real screen (called again on resize). */
	public void measure() {
		// Without a graphics backend nothing is read, and the previous values remain (zero on
		// first construction).
		if (Gdx.graphics == null) return;
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		// Dialogs are sized to the whole screen.
		dialogWidth = screenWidth;
		dialogHeight = screenHeight;
		scale = Gdx.graphics.getDensity();
		// A zero or negative density would make scaled sizes vanish or flip sign, so fall back to
		// 1.
		if (scale <= 0) scale = 1f;
		// A square screen counts as portrait.
		landscape = screenWidth > screenHeight;
	}
}
