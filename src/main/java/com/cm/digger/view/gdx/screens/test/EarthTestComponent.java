/*
 * Test component that copies a 50 by 50 patch of the digging-area texture into a pixmap and
 * uploads it into a 1024 by 512 texture. It then draws that patch at (100, 100). All of the
 * building happens in init, and draw shows nothing until init has set the region.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cm.digger.helpers.PixmapHelper;
import com.cm.digger.view.gdx.components.world.AbstractWorldComponent;

import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.annotations.Autowired;

public class EarthTestComponent extends AbstractWorldComponent {

	public TextureRegion diggingAreaTextureRegion;

	public TextureRegion maskCellEdgeOutlineWTextureRegion;

	@Autowired
	public GdxFactory gdxFactory;

	private Pixmap digginagArea;

	private static final Color TRANSPARENT_COLOR = new Color(0f, 0f, 0f, 0f);

	private Pixmap pmCell;

	private Texture worldTextureToRender;

	private TextureRegion trToRender;

	@Override
	public void init() {
		super.init();
		loadDiggingArea();

		Pixmap pmToRender = new Pixmap(50, 50, Pixmap.Format.RGBA8888);

		// With blending off, the source pixels replace the cleared cell outright, including their
		// alpha, instead of being mixed over it.
		Pixmap.setBlending(Pixmap.Blending.None);

		pmCell = new Pixmap(50, 50, Pixmap.Format.RGBA8888);
		pmCell.setColor(TRANSPARENT_COLOR);
		pmCell.fill();

		pmCell.drawPixmap(digginagArea, 0, 0, 0, 0, 50, 50);

		// Blending is set through a static Pixmap setting, so it is restored to SourceOver before
		// the next copy and for any later pixmap work.
		Pixmap.setBlending(Pixmap.Blending.SourceOver);

		pmToRender.drawPixmap(pmCell, 0, 0, 0, 0, 50, 50);

		worldTextureToRender = new Texture(1024, 512, Pixmap.Format.RGBA8888);
		worldTextureToRender.draw(pmToRender, 0, 0);
		
		// The region covers only the 50 by 50 corner of the larger texture that holds the copy.
		trToRender = new TextureRegion(worldTextureToRender, 0, 0, pmToRender.getWidth(), pmToRender.getHeight());

		// The pixels have already been uploaded into the texture, so this temporary pixmap is no
		// longer needed.
		pmToRender.dispose();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (trToRender != null) {
			batch.draw(trToRender, 100, 100);
		}
	}

	@Override
	public void loadWorldResources() {
	}

	@Override
	public void destroyWorldResources() {
	}

	private void loadDiggingArea() {
		destroyWorldResources();

		diggingAreaTextureRegion = gdxFactory.getTextureRegion("ui-game-mongolia-rgb>DiggingArea");
		// The region is narrowed to a 50 by 50 square at (10, 10) in texture coordinates before
		// its pixels are extracted.
		diggingAreaTextureRegion.setRegion(10, 10, 50, 50);

		digginagArea = PixmapHelper.getPixmapFromTextureRegion(diggingAreaTextureRegion);
	}

}
