/*
 * Ties a unit to a Box2D body and keeps a position copy that is refreshed at most once per frame
 * id; the setters move the body and overwrite that copy immediately.
 */
package lorvario.common.gdx.box2d.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.impl.AbstractUnitComponent;

public class BodyComponent extends AbstractUnitComponent {

    public Body body;

    private final Vector2 bodyPos = new Vector2();

    private int createdAt = -1;

    @Override
    public void assertState(Unit unit) {
        super.assertState(unit);
        assert body != null : "Body not assigned";
    }

    @Override
    public void reset() {
        body = null;
        bodyPos.set(0, 0);
        createdAt = -1;
    }

    /**
     * Returns the same shared vector each time, so callers must copy it to keep it; with no body,
     * it returns the last value set.
     */
    public Vector2 getBodyPosition(int frameId) {
        if (body != null && frameId != createdAt) {
            bodyPos.set(body.getPosition());
            createdAt = frameId;
        }
        return bodyPos;
    }

    public void setBodyPosition(Vector2 newPosition) {
        if (body != null) body.setTransform(newPosition, body.getAngle());
        bodyPos.set(newPosition);
    }

    public void setBodyPosition(Vector2 newPosition, float newAngle) {
        if (body != null) body.setTransform(newPosition, newAngle);
        bodyPos.set(newPosition);
    }

}
