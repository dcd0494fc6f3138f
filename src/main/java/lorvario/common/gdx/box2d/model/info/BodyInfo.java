/*
 * Describes a Box2D body as nullable settings plus fixtures, references and contact settings,
 * where a null field means leave the BodyDef value alone. applyOn copies only the set fields onto
 * a BodyDef and converts the angle from degrees to radians.
 */
package lorvario.common.gdx.box2d.model.info;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.List;

import lorvario.beanmodel.BeanModelInfo;
import lorvario.beanmodel.BeanPropertyInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.BoxFixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.CircleFixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.FixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.PolygonFixtureInfo;
import lorvario.util.lang.AbstractIdEntity;

public class BodyInfo extends AbstractIdEntity {

    /**
     * Built from these settings by BodyInfoFactory; marked transient so it is left out of
     * serialization.
     */
    public transient BodyDef bodyDef;

    public Float angle;
    public Float angularVelocity;
    public Float angularDamping;
    public Boolean fixedRotation;
    public Float linearDamping;
    public Float linearVelocityX;
    public Float linearVelocityY;
    public Float positionX;
    public Float positionY;
    public BodyDef.BodyType type;
    public Boolean active;
    public Boolean allowSleep;
    public Boolean awake;
    public Boolean bullet;
    public Float gravityScale;

    /**
     * BodyInfoFactory applies each referenced body's settings in listed order before this body's
     * own, so values set here win.
     */
    @BeanModelInfo(description = "Body IDs (csv) to apply on this body (not null properties applied)")
    public String bodyRefs;

    /**
     * When set, BodyInfoFactory also applies this info's body settings, fixture references and
     * contact group to this body.
     */
    public transient BodyInfo refBodyInfo;

    @BeanModelInfo(description = "Fixture IDs (csv) to apply on each fixture (not null properties applied)")
    public String fixtureRefs;

    @BeanPropertyInfo(elementInstanceTypes =
            {BoxFixtureInfo.class, CircleFixtureInfo.class, PolygonFixtureInfo.class})
    public List<FixtureInfo> fixtures;

    /**
     * When set, BodyFactory overrides the computed mass with this value after all fixtures are
     * created.
     */
    public Float mass;

    public ContactInfo contactInfo;

    /**
     * Contact group ID
     */
    public String groupId;

    /**
     * Fields left null keep the BodyDef's current values; for example, angle 90 becomes about
     * 1.5708 radians, while a null angle leaves def.angle unchanged.
     */
    public void applyOn(BodyDef def) {
        if (angle != null) {
            def.angle = angle * MathUtils.degreesToRadians;
        }
        if (angularDamping != null) {
            def.angularDamping = angularDamping;
        }
        if (angularVelocity != null) {
            def.angularVelocity = angularVelocity;
        }
        if (fixedRotation != null) {
            def.fixedRotation = fixedRotation;
        }
        if (linearDamping != null) {
            def.linearDamping = linearDamping;
        }
        if (linearVelocityX != null) {
            def.linearVelocity.x = linearVelocityX;
        }
        if (linearVelocityY != null) {
            def.linearVelocity.y = linearVelocityY;
        }
        if (positionX != null) {
            def.position.x = positionX;
        }
        if (positionY != null) {
            def.position.y = positionY;
        }
        if (type != null) {
            def.type = type;
        }
        if (active != null) {
            def.active = active;
        }
        if (allowSleep != null) {
            def.allowSleep = allowSleep;
        }
        if (awake != null) {
            def.awake = awake;
        }
        if (bullet != null) {
            def.bullet = bullet;
        }
        if (gravityScale != null) {
            def.gravityScale = gravityScale;
        }
    }
}
