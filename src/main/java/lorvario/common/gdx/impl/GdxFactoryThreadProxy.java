/*
 * Routes GdxFactoryImpl loads onto the GDX thread. On that thread, or when the resource is already
 * cached, calls go straight to the superclass; otherwise they go through a GdxFactory proxy built
 * by GdxThreadProxy, which runs the call on the GDX thread and blocks the caller until it returns.
 * The proxy exists only after init.
 */
package lorvario.common.gdx.impl;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;

public class GdxFactoryThreadProxy extends GdxFactoryImpl {

	GdxFactory proxy;

	GdxThreadProxy<GdxFactory> proxyFactory = new GdxThreadProxy<GdxFactory>();

	@Override
	public void init() {
		super.init();
		proxyFactory.iface = GdxFactory.class;
		proxyFactory.target = this;
		// The proxy targets this object, so a forwarded call re-enters these overrides on the GDX
		// thread, where the superclass branch is taken.
		proxy = proxyFactory.createProxy();
	}

	@Override
	public TextureAtlas getTextureAtlas(String name) {
		TextureAtlas textureAtlas;
		if (GdxHelper.isGdxThread()) {
			textureAtlas = super.getTextureAtlas(name);
		} else {
			// A cached atlas needs no GL work, so it is returned from the caller's thread without
			// waiting for a frame.
			if (hasCachedResource(TextureAtlas.class, name)) {
				textureAtlas = super.getTextureAtlas(name);
			} else {
				textureAtlas = proxy.getTextureAtlas(name);
			}
		}
		return textureAtlas;
	}

	@Override
	public TextureRegion getTextureRegion(String atlas, String region) {
		TextureRegion textureRegion;
		if (GdxHelper.isGdxThread()) {
			textureRegion = super.getTextureRegion(atlas, region);
		} else {
			// Only the atlas needs the GDX thread; finding a region in a cached atlas does not.
			if (hasCachedResource(TextureAtlas.class, atlas)) {
				textureRegion = super.getTextureRegion(atlas, region);
			} else {
				textureRegion = proxy.getTextureRegion(atlas, region);
			}
		}
		return textureRegion;
	}

	@Override
	public Skin getSkin(String name) {
		Skin skin;
		if (GdxHelper.isGdxThread()) {
			skin = super.getSkin(name);
		} else {
			if (hasCachedResource(Skin.class, name)) {
				skin = super.getSkin(name);
			} else {
				skin = proxy.getSkin(name);
			}
		}

		return skin;
	}

	@Override
	public SpriteBatch getSpriteBatch() {
		// A SpriteBatch is never cached, so every off-thread request goes through the proxy.
		return GdxHelper.isGdxThread() ? super.getSpriteBatch() : proxy
				.getSpriteBatch();
	}

	@Override
	public Texture getTexture(String name) {
		Texture texture;
		if (GdxHelper.isGdxThread()) {
			texture = super.getTexture(name);
		} else {
			if (hasCachedResource(Texture.class, name)) {
				texture = super.getTexture(name);
			} else {
				texture = proxy.getTexture(name);
			}
		}
		return texture;
	}

}
