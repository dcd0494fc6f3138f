/*
 * Adds to the generic splash screen by pointing it at the loading-screen atlas and fading in a
 * centered title image from that atlas over half a second.
 */
package com.cm.digger.view.gdx.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.impl.SplashScreen;

public class DiggerSplashScreen extends SplashScreen {

    @Override
    public void showInternal() {
        // Set before calling the superclass; the atlas field is read only after
        // super.showInternal() returns.
        atlasPath = "atlases/ui-game-loading_screen";
        super.showInternal();

        // show title
        TextureAtlas.AtlasRegion titleRegion = atlas.findRegion("title");
        Image titleImg = new Image(titleRegion);
        addActor(titleImg);
        GdxHelper.center(titleImg);
        GdxHelper.centerOrigin(titleImg);
        // Starting alpha at 0 lets FadeIn take the title from invisible to opaque in 0.5 s.
        titleImg.color.a = 0;
        titleImg.action(FadeIn.$(0.5f));
    }
}
