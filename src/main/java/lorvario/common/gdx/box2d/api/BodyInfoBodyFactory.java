/*
 * Builds a Box2D body from a BodyInfo, which bodyInfoFactory supplies for each init parameter.
 * Referenced body and fixture infos are applied to the definitions before the info's own values,
 * so the info's own settings are applied last. bodyInfoFactory must be set before call. The other
 * two factories are needed only when bodyRefs or fixtureRefs are present.
 */
package lorvario.common.gdx.box2d.api;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.Shape;

import lorvario.common.gdx.box2d.model.info.BodyInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.FixtureInfo;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

/**
 * To provide facility to create body out from {@link BodyInfo}.
 */
public class BodyInfoBodyFactory implements Callable.CRP<Body, Box2DUnitApi.BodyInitInfo> {

	/**
	 * To provide references (txt) fixtureDefs out from provided (txt) ref.
	 */
	public Callable.CRP<FixtureInfo, String> fixtureInfoFactory;

	/**
	 * To provide references (txt) bodyDefs out from provided (txt) ref.
	 */
	public Callable.CRP<BodyInfo, String> refBodyInfoFactory;

	/**
	 * To provide resulting {@link BodyInfo} out from initialization parameters.
	 */
	public Callable.CRP<BodyInfo, Box2DUnitApi.BodyInitInfo> bodyInfoFactory;

	/**
	 * Leaves every factory null, so they must be assigned before call is used.
	 */
	public BodyInfoBodyFactory() {
	}

	public BodyInfoBodyFactory(Callable.CRP<BodyInfo, Box2DUnitApi.BodyInitInfo> bodyInfoFactory) {
		this.bodyInfoFactory = bodyInfoFactory;
	}

	@Override
	public Body call(Box2DUnitApi.BodyInitInfo initParam) {
		BodyInfo bodyInfo = bodyInfoFactory.call(initParam);

		// Stays null when the factory returns no BodyInfo, and the caller gets null.
		Body body = null;
		if (bodyInfo != null) {
			BodyDef bodyDef = new BodyDef();
			// refs
			if (!StringHelper.isEmpty(bodyInfo.bodyRefs)) {
				for (String ref : StringHelper.tokens(bodyInfo.bodyRefs)) {
					BodyInfo refBodyInfo = refBodyInfoFactory.call(ref);
					refBodyInfo.applyOn(bodyDef);
				}
			}
			bodyInfo.applyOn(bodyDef);
			body = initParam.world.createBody(bodyDef);

			// scan fixtures
			String[] fixtureRefs = StringHelper.tokens(bodyInfo.fixtureRefs);
			// Each fixture gets a fresh FixtureDef, and the same fixtureRefs are applied to every
			// fixture.
			for (FixtureInfo fixtureInfo : LangHelper.nullSafe(bodyInfo.fixtures)) {
				FixtureDef fixtureDef = new FixtureDef();
				if (!LangHelper.isEmpty(fixtureRefs)) {
					for (String ref : fixtureRefs) {
						FixtureInfo refFixtureInfo = fixtureInfoFactory.call(ref);
						refFixtureInfo.applyOn(fixtureDef);
					}
				}
				fixtureInfo.applyOn(fixtureDef, bodyInfo);
				Shape shape = fixtureInfo.createShape();
				fixtureDef.shape = shape;
				body.createFixture(fixtureDef);
				// Box2D copies the shape into the fixture, so the native shape can be freed right
				// after createFixture.
				fixtureDef.shape.dispose();
			}

			// Only the mass is overridden. The rest of the mass data the fixtures produced is read
			// back and kept.
			if (bodyInfo.mass != null) {
				MassData massData = body.getMassData();
				massData.mass = bodyInfo.mass;
				body.setMassData(massData);
			}
		}

		return body;
	}
}
