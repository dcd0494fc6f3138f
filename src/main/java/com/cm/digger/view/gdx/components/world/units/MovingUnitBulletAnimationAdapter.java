/*
 * Plays a bullet unit's flight animation and spawns a hit effect when the bullet is destroyed in
 * certain ways. initUnitAnimation maps the Bullet component's type to an animation name, and
 * unitEvent replays that name on turns. On a DestroyEvent, unitEvent checks the bullet type
 * against the destroy reason before calling playHitEffect.
 */
package com.cm.digger.view.gdx.components.world.units;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.cm.digger.model.powerup.BulletType;
import com.cm.digger.unit.components.Bounds;
import com.cm.digger.unit.components.Bullet;
import com.cm.digger.unit.components.Orientation;
import com.cm.digger.unit.events.DN;
import com.cm.digger.unit.events.DestroyEvent;
import com.cm.digger.unit.messages.DestroyMessage;

import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;

public class MovingUnitBulletAnimationAdapter extends AbstractMovingUnitAnimationAdapter{
	private static final String BULLET_EXPLOSION_ID = "_bulletLeftHit"; 

	
	/**
	 * This pool is shared by every instance of the class. obtainInstance takes a free adapter from
	 * it or builds one through newObject, and returnToPool hands this adapter back for reuse.
	 */
	public static Pool<MovingUnitBulletAnimationAdapter> pool = new Pool<MovingUnitBulletAnimationAdapter>() {

		@Override
		protected MovingUnitBulletAnimationAdapter newObject() {
			return new MovingUnitBulletAnimationAdapter();
		}

	};

	public static MovingUnitBulletAnimationAdapter obtainInstance() {
		return pool.obtain();
	}
	
	@Override
	public void returnToPool() {
		pool.free(this);
	}
	@Override
	public void initUnitAnimation() {
		// Bullets use mirrored animations. A null bulletType gets the same name as SIMPLE, so
		// currentAnimationName is set on every path before it is played.
		isSimetricMovementAnimation = true;
		Bullet bulletComp = unit.getComponent(Bullet.class);
		if(bulletComp.bulletType != null){
		switch (bulletComp.bulletType) {
		case SIMPLE:
			currentAnimationName = "_simple";
			break;
		case EXPLOSIVE:
			currentAnimationName = "_bomb";
			break;
		case FOURWAY:
			currentAnimationName = "_4way";
			break;
		case MAGIC:
			currentAnimationName = "_magic";
			break;
		case PIERCING:
			currentAnimationName = "_piercing";
			break;
		case SEEKER:
			currentAnimationName = "_seeker";
			break;
		case FREEZING:
			currentAnimationName = "_dobbinBullet";
			break;
		default:
			currentAnimationName = "_simple";
			break;
		}
		}else{
			currentAnimationName = "_simple";
		}
		
		playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, 1);
	}
	
	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
		// Replaying the stored name keeps the chosen bullet animation and only re-orients it to
		// the new heading.
		if(event.isNotificationEvent(DN.MOVE_DIR_CHANGED)){
			playOriented(currentAnimationName, this, isSimetricMovementAnimation, true, 1);
		}
		
		if (event.is(DestroyEvent.class)) {
			DestroyEvent destroyEvent = event.cast(DestroyEvent.class);
			Bullet bulletComp = unit.getComponent(Bullet.class);
			// An effect plays in two cases. The first is a SIMPLE, FOURWAY, SEEKER or PIERCING
			// bullet that hits ground or the unit with id "bag". The second is a SIMPLE, FOURWAY,
			// SEEKER or FREEZING bullet that hits the unit with id "bullet". Any other pair, such
			// as an EXPLOSIVE bullet or a PIERCING bullet hitting "bullet", shows nothing here.
			if((bulletComp.bulletType == BulletType.SIMPLE || bulletComp.bulletType == BulletType.FOURWAY
					 || bulletComp.bulletType == BulletType.SEEKER || bulletComp.bulletType == BulletType.PIERCING)
					&& (destroyEvent.reason == DestroyMessage.Reason.DESTROYED_BY_COLLISION_WITH_GROUND || 
							(destroyEvent.reason == DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT && "bag".equals(destroyEvent.otherUnitId)))
					) {
				playHitEffect(unit);
			}else if((bulletComp.bulletType == BulletType.SIMPLE || bulletComp.bulletType == BulletType.FOURWAY
					|| bulletComp.bulletType == BulletType.SEEKER || bulletComp.bulletType == BulletType.FREEZING)
					&& destroyEvent.reason == DestroyMessage.Reason.DESTROYED_BY_OTHER_UNIT && "bullet".equals(destroyEvent.otherUnitId)){
				playHitEffect(unit);
			}

		}
	}

	/**
	 * The effect comes from the gameTimeAnimations set and is placed on this adapter's animation
	 * layer.
	 */
	private void playHitEffect(Unit unit) {
		Actor actor = parentComponent.playEffect(unit, "gameTimeAnimations",
				BULLET_EXPLOSION_ID,animationLayer,true);
		
		// Bounds is used only as a presence check. The effect is pulled back 14 units against the
		// heading: moving E lowers x by 14, and moving S raises y by 14.
		Bounds box = unit.getComponent(Bounds.class);
		if(box != null){
			Orientation orientComp =  unit.getComponent(Orientation.class);
			if(orientComp != null){
				switch (orientComp.dir) {
				case E:
					actor.x -= 14;
					break;
				case W:
					actor.x += 14;
					break;
				case N:
					actor.y -= 14;
					break;
				case S:
					actor.y += 14;
					break;
				default:
					break;
				}
			}
		}
		
	}

}
