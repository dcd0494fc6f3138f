package lorvario.common.gdx.box2d.api;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import lorvario.common.gdx.unit.TypedObject;
import lorvario.common.gdx.unit.Unit;
import lorvario.context.impl.annotations.Bean;

/**
 * Unit API invoked for that unit's side of each contact. Handlers are found through unit.getApis.
 */
public interface UnitContactHandler extends TypedObject<UnitContactHandler> {

	/**
	 * When 2 unit will meet each other, 2 of unit handlers will be invoked. for
	 * exchanging with info between them, use class fields
	 * 
	 */
	public static class ContactInfo {
		/**
		 * Фикстура, к которой привязан этот обработчик
		 */
		public Fixture fixture;
		/**
		 * Body, содержащий фикстуру, к которой привязан этот обработчик
		 */
		public Body body;
		/**
		 * Объект-владелец тела, в котором содержится фикстура, к которой
		 * привязан текущий обработчик
		 */
		public Unit unit;
		/**
		 * The same ContactInfo instance is reused for every callback. Copy any values needed
		 * later.
		 */
		public Contact contact;
		
		public Fixture otherFixture;
		public Body otherBody;
		/**
		 * Null when the other body carries no unit.
		 */
		public Unit otherUnit;
	}

	void beginContact(ContactInfo info);

	void endContact(ContactInfo info);

	void postSolve(ContactInfo info, ContactImpulse impulse);

	void preSolve(ContactInfo info, Manifold oldManifold);

	@Bean
	public class Adapter implements UnitContactHandler {

		@Override
		public void beginContact(ContactInfo info) {

		}

		@Override
		public void endContact(ContactInfo info) {

		}

		@Override
		public void postSolve(ContactInfo info, ContactImpulse impulse) {
		}

		@Override
		public void preSolve(ContactInfo info, Manifold oldManifold) {
		}

		@Override
		public Class<UnitContactHandler> getType() {
			return UnitContactHandler.class;
		}

	}
}
