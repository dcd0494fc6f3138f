/*
 * Marker interface with no members.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

public interface Columns {
}
