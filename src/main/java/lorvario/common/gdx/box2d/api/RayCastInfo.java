/*
 * Parameters of a ray cast from `from` to `to`, with a filter and a hit mode defaulting to
 * MULTIPLE.
 */
package lorvario.common.gdx.box2d.api;

import com.badlogic.gdx.math.Vector2;

import lorvario.common.gdx.box2d.model.info.ContactInfo;

public class RayCastInfo {

	public enum RayCastMode {
		CLOSEST, MULTIPLE
	}

	public ContactInfo filter;
	public Vector2 from;
	public RayCastMode mode = RayCastMode.MULTIPLE;
	public Vector2 to;

}
