/*
 * Turns a unit into a Box2D body: it looks up the BodyInfo by unit id, whose bodyDef and fixture
 * defs must already be built, creates the body and its fixtures in the given world, and returns
 * null when no info exists.
 */
package lorvario.common.gdx.box2d.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.MassData;

import lorvario.common.gdx.box2d.api.Box2DUnitApi;
import lorvario.common.gdx.box2d.model.info.BodyInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.FixtureInfo;
import lorvario.util.lang.Callable;

public class BodyFactory implements Callable.CRP<Body, Box2DUnitApi.BodyInitInfo> {

    public Callable.CRP<BodyInfo, String> bodyInfoFactory;

    @Override
    public Body call(Box2DUnitApi.BodyInitInfo param) {
        BodyInfo bodyInfo = bodyInfoFactory.call(param.unit.getId());
        Body body = null;
        if (bodyInfo != null) {
            body = param.world.createBody(bodyInfo.bodyDef);

            for (FixtureInfo fixtureInfo : bodyInfo.fixtures) {
                body.createFixture(fixtureInfo.fixtureDef);
            }

            // Set after the fixtures because adding fixtures recomputes mass from density, which
            // would replace a value set earlier.
            if (bodyInfo.mass != null) {
                MassData massData = body.getMassData();
                massData.mass = bodyInfo.mass;
                body.setMassData(massData);
            }
        }

        return body;
    }
}
