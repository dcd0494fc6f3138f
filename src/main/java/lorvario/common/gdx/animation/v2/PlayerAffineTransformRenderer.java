/*
 * Draws each visible layer of a PlayerGdxAdapter through an affine transform that combines the
 * player's position, rotation and scale with each layer cursor's own transform. The player's color
 * doubles as the per-layer tint and alpha. It is changed for each layer and restored afterwards,
 * and its alpha is multiplied by parentAlpha only for the length of the call.
 */
package lorvario.common.gdx.animation.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GdxAffineTransform;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.List;

import lorvario.animation.v2.Player;

public class PlayerAffineTransformRenderer implements PlayerGdxAdapter.Renderer {
	final GdxAffineTransform playerTransform = new GdxAffineTransform();
	final GdxAffineTransform layerTransform = new GdxAffineTransform();
	final Color savedColor = new Color();

	@Override
	public void render(PlayerGdxAdapter player, SpriteBatch batch, float parentAlpha) {
		float alpha = player.color.a;
		player.color.a *= parentAlpha;

		playerTransform.setToIdentity();

		float relX = player.x;
		float relY = player.y;
		if (player.rotation != 0) {
			playerTransform.rotate(player.rotation * MathUtils.degreesToRadians, relX, relY);
		}
		float scaleX = player.scaleX;
		float scaleY = player.scaleY;
		if (scaleX == 1 && scaleY == 1) {
			playerTransform.translate(relX, relY);
		} else {
			playerTransform.scale(scaleX, scaleY);
			// Translating by rel/scale after scaling puts the origin at (relX, relY) in unscaled
			// coordinates.
			playerTransform.translate(relX / scaleX, relY / scaleY);
		}
		List<Player.LayerCursor> layerCursors = player.getLayerCursors();
		// Layers are drawn from the last index down to the first.
		for (int i = layerCursors.size() - 1; i >= 0; i--) {
			Player.LayerCursor cursor = layerCursors.get(i);
			if (cursor.frame.hidden) {
				continue;
			}
			layerTransform.setTransform(cursor.transform);
			layerTransform.preConcatenate(playerTransform);

			savedColor.set(player.color);
			player.color.a *= cursor.transform.getAlpha();

			float tintAlpha = cursor.transform.getTintAlpha();
			if (tintAlpha > 0.33f) {
				int tintColor = cursor.transform.getTintColor();
				// Each channel blends from white toward the tint: with tintAlpha 0.5, a channel
				// byte of 255 gives 1.0 and a byte of 0 gives 0.5.
				player.color.r = (1.0f - tintAlpha) + (tintColor >> 16 & 0xff) * tintAlpha / 255f;
				player.color.g = (1.0f - tintAlpha) + (tintColor >> 8 & 0xff) * tintAlpha / 255f;
				player.color.b = (1.0f - tintAlpha) + (tintColor >> 0 & 0xff) * tintAlpha / 255f;
				player.color.clamp();
			}
			layerTransform.render(player.getTextureRegion(i),
					batch, player.color);
			batch.setColor(Color.WHITE);

			player.color.set(savedColor);
		}
		player.color.a = alpha;

	}
}
