package com.cm.digger.view.gdx.components.world.navigation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.cm.digger.model.world.Dir;

import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.annotations.Autowired;

/**
 * A touch pad button for one direction. It draws an arrow over its background; the arrow art
 * points right (E) and is turned to the direction. While active it shows the down patch and the
 * active arrow.
 */
public class NavigationButtonComponent extends ButtonEx {

    @Autowired
    public GdxFactory gdxFactory;

    private Dir direction;
    private boolean active;
    private TextureRegion activeArrow, inactiveArrow;

    public NavigationButtonComponent(String text, ButtonExStyle style, String name) {
        super(text, style, name);
    }

    public Dir getDirection() {
        return direction;
    }

    public void setDirection(Dir direction) {
        this.direction = direction;
    }

    /**
     * Both are GdxFactory region ids ("atlas>region").
     */
    public void setArrowRegions(String activeRegion, String inactiveRegion) {
        activeArrow = gdxFactory.getTextureRegion(activeRegion);
        inactiveArrow = gdxFactory.getTextureRegion(inactiveRegion);
    }

    public void setActive(boolean active) {
        this.active = active;
        isPressed = active;
        setBackground(active ? style.down : style.up);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        TextureRegion arrow = active ? activeArrow : inactiveArrow;
        if (arrow == null || direction == null)
            return;
        float w = arrow.getRegionWidth(), h = arrow.getRegionHeight();
        // Dir's y axis grows toward S, the screen's toward N: N gives 90 degrees, S -90, W 180.
        float rotation = (float) Math.toDegrees(Math.atan2(-direction.vy, direction.vx));
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(arrow, x + (width - w) / 2, y + (height - h) / 2, w / 2, h / 2, w, h, 1, 1, rotation);
    }
}
