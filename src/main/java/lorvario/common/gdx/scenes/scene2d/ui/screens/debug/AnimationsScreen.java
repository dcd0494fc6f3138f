/*
 * Debug screen that lists clip sets found among the game's assets and plays their clips in a
 * player drawn over a window background. init scans the asset list for paths under the platform's
 * atlas prefix that contain the clip marker, and turns each path into a button. It then clicks one
 * of them so that a set is loaded at once. A clip set button asks clipFactory for that set,
 * rebuilds clipsTable with one button per clip and plays the set's first clip; a clip button plays
 * the clip with that id from the current set. The container's geometry can be edited through
 * parentControl, and draw keeps the player centred in it.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorvario.animation.v2.Clip;
import lorvario.animation.v2.impl.ClipFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.animation.v2.PlayerGdxAdapter;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.scenes.scene2d.ui.components.ReflectionFormComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;

@Layout
public class AnimationsScreen extends ScreenStage {
	@Autowired
	public ReflectionFormComponent<Group> parentControl;
	@Autowired
	public PlayerGdxAdapter player;
	public Stack playerContainer = new Stack();
	@Autowired
	public Table clipSetsTable;
	@Autowired
	public Table clipsTable;

	@Autowired
	public SystemApi systemApi;

	@Override
	public void init() {
		super.init();
		// Only these actor properties of the player container are offered for editing in the
		// reflection form.
		parentControl.fieldNames = new String[] { "x", "y", "width", "height", "scaleX", "scaleY", "rotation",
				"originX", "originY", "transform" };
		parentControl.link(playerContainer);

		List<FileHandle> assets = gdxHub.gdxFactory.getAssets();
		List<FileHandle> clipAssets = new ArrayList();
		for (FileHandle fileHandle : assets) {
			String path = fileHandle.path();
			// A path qualifies when it starts with the platform prefix and contains ".clip."
			// somewhere after its first character.
			if (path.startsWith(commonPrefix) && path.indexOf(COMMON_SUFFIX) > 0) {
				clipAssets.add(fileHandle);
			}
		}
		// Sorting by path fixes the order of the buttons, and with it which button ends up in
		// buttonFirst.
		Collections.sort(clipAssets, GdxHelper.FILE_HANDLE_PATH_COMPARATOR);

		clipSetsTable.clear();
		clipSetsTable.defaults().fillX().fillY().pad(4);
		TextButton buttonFirst = null;
		for (FileHandle fileHandle : clipAssets) {
			// The label is the part between the prefix and the first marker, e.g.
			// "assets/atlases/hero.clip.atlas" becomes "hero"; that label is later the id passed
			// to clipFactory.
			String path = fileHandle.path().substring(commonPrefix.length());
			path = path.substring(0, path.indexOf(COMMON_SUFFIX));

			TextButton textButton = gdxFactory.createTextButton(path);
			textButton.setClickListener(clipSetButtonListener);
			clipSetsTable.row();
			clipSetsTable.add(textButton);
			// This is overwritten on every pass, so after the loop it holds the button for the
			// last path in sorted order.
			buttonFirst = textButton;
		}
		if (buttonFirst != null) {
			// The simulated click runs clipSetButtonListener, so a set is already playing when the
			// screen opens; with no matching assets nothing is clicked and clipSet stays null.
			buttonFirst.click(1, 1);
		}
	}

	@Override
	public void layoutCreated(Object bean) {
		playerContainer.invalidateHierarchy();
		super.layoutCreated(bean);
		Window.WindowStyle windowStyle = gdxFactory.getDefaultSkin().getStyle(Window.WindowStyle.class);
		NinePatchImage background = new NinePatchImage(windowStyle.background);
		// The background is added before the player, so the Stack draws the player on top of it.
		playerContainer.addActor(background);
		playerContainer.addActor(player);
		GdxHelper.center(player);
	}

	@Override
	public void draw() {
		// The player is recentred in its parent before every draw, so resizing the container
		// through the form keeps the player in the middle; each field is written only when its
		// value differs.
		if (player.x != player.parent.width / 2f) {
			player.x = player.parent.width / 2f;
		}
		if (player.y != player.parent.height / 2f) {
			player.y = player.parent.height / 2f;
		}
		super.draw();
	}

	/**
	 * Asset paths start with an "assets/" directory on desktop but not on Android, so the prefix
	 * is chosen per platform once for each instance.
	 */
	String commonPrefix = GdxHelper.isAndroid() ? "atlases/" : "assets/atlases/";
	static final String COMMON_PREFIX_DESKTOP = "assets/atlases/";
	static final String COMMON_PREFIX_ANDROID = "atlases/";

	static final String COMMON_SUFFIX = ".clip.";
	@Autowired
	public ClipFactory clipFactory;

	Clip clip;
	Clip.Set clipSet;
	ClickListener clipButtonListener = new ClickListener() {
		@Override
		public void click(Actor actor, float x, float y) {
			String clipId = ((TextButton) actor).getText().toString();
			// The clip is looked up by id in whichever set was loaded last, so
			// clipSetButtonListener must have run before this.
			clip = clipSet.clips.get(clipId);
			player.play(clip);
		}
	};

	ClickListener clipSetButtonListener = new ClickListener() {
		@Override
		public void click(Actor actor, float x, float y) {
			String clipSetId = ((TextButton) actor).getText().toString();
			// This replaces the current set; the clip buttons built for the previous set are
			// cleared below.
			clipSet = clipFactory.call(clipSetId);

			clipsTable.clear();
			clipsTable.defaults().fillX().fillY().pad(4);
			for (Clip clip : clipSet.clips) {
				TextButton textButton = gdxFactory.createTextButton(clip.id);
				textButton.setClickListener(clipButtonListener);
				clipsTable.row();
				clipsTable.add(textButton);
			}
			// The clip at index 0 starts as soon as a set is chosen.
			player.play(clipSet.clips.get(0));
		}
	};

}
