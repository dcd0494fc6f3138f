// Stand-in for libGDX 0.9.6's TextureAtlas: named regions of page textures, read from a texture packer pack file.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextureAtlas {
	private final Set<Texture> textures = new HashSet<Texture>();
	private final List<AtlasRegion> regions = new ArrayList<AtlasRegion>();

	public TextureAtlas(FileHandle packFile) {
		this(new TextureAtlasData(packFile, packFile.parent(), false));
	}

	/** Loads the textures of pages that have none yet, then makes the regions. */
	public TextureAtlas(TextureAtlasData data) {
		for (TextureAtlasData.Page page : data.pages) {
			if (page.texture == null) {
				page.texture = new Texture(page.textureFile);
				page.texture.setFilter(page.minFilter, page.magFilter);
				page.texture.setWrap(page.uWrap, page.vWrap);
			}
			textures.add(page.texture);
		}
		for (TextureAtlasData.Region region : data.regions) {
			int width = region.rotate ? region.height : region.width, height = region.rotate ? region.width : region.height;
			AtlasRegion atlasRegion = new AtlasRegion(region.page.texture, region.left, region.top, width, height);
			atlasRegion.name = region.name;
			regions.add(atlasRegion);
		}
	}

	/** The first region with the name, or null. */
	public AtlasRegion findRegion(String name) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name)) return region;
		return null;
	}

	public List<AtlasRegion> getRegions() {
		return regions;
	}

	public Set<Texture> getTextures() {
		return textures;
	}

	public void dispose() {
		for (Texture texture : textures)
			texture.dispose();
		textures.clear();
	}

	public static class AtlasRegion extends TextureRegion {
		public String name;

		public AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
		}
	}

	public static class TextureAtlasData {
		final List<Page> pages = new ArrayList<Page>();
		final List<Region> regions = new ArrayList<Region>();

		/** Reads the pack file: pages (image name, then "key: value" lines) after blank lines, each followed by
		 * its regions (name, then indented "key: value" lines). */
		public TextureAtlasData(FileHandle packFile, FileHandle imagesDir, boolean flip) {
			try (BufferedReader reader = packFile.reader(1024)) {
				Page page = null;
				Region region = null;
				for (String line; (line = reader.readLine()) != null;) {
					if (line.trim().length() == 0) {
						page = null;
						region = null;
						continue;
					}
					int colon = line.indexOf(':');
					if (page == null) {
						page = new Page();
						page.textureFile = imagesDir.child(line.trim());
						pages.add(page);
					} else if (colon == -1) {
						region = new Region();
						region.page = page;
						region.name = line.trim();
						regions.add(region);
					} else {
						String key = line.substring(0, colon).trim();
						String[] value = line.substring(colon + 1).trim().split("\\s*,\\s*");
						if (region == null) page.set(key, value);
						else region.set(key, value);
					}
				}
			} catch (IOException ex) {
				throw new GdxRuntimeException("Error reading pack file: " + packFile, ex);
			}
		}

		public List<Page> getPages() {
			return pages;
		}

		public static class Page {
			public FileHandle textureFile;
			public Texture texture;
			public Pixmap.Format format = Pixmap.Format.RGBA8888;
			TextureFilter minFilter = TextureFilter.Nearest, magFilter = TextureFilter.Nearest;
			TextureWrap uWrap = TextureWrap.ClampToEdge, vWrap = TextureWrap.ClampToEdge;

			void set(String key, String[] value) {
				if (key.equals("format")) format = Pixmap.Format.valueOf(value[0]);
				else if (key.equals("filter")) {
					minFilter = TextureFilter.valueOf(value[0]);
					magFilter = TextureFilter.valueOf(value[value.length - 1]);
				} else if (key.equals("repeat")) {
					uWrap = value[0].contains("x") ? TextureWrap.Repeat : TextureWrap.ClampToEdge;
					vWrap = value[0].contains("y") ? TextureWrap.Repeat : TextureWrap.ClampToEdge;
				}
			}
		}

		static class Region {
			Page page;
			String name;
			int left, top, width, height;
			boolean rotate;

			void set(String key, String[] value) {
				if (key.equals("rotate")) rotate = Boolean.parseBoolean(value[0]);
				else if (key.equals("xy")) {
					left = Integer.parseInt(value[0]);
					top = Integer.parseInt(value[1]);
				} else if (key.equals("size")) {
					width = Integer.parseInt(value[0]);
					height = Integer.parseInt(value[1]);
				}
			}
		}
	}
}
