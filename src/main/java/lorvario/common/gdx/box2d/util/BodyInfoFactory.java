/*
 * Completes a BodyInfo from bodyInfoFactory into Box2D definitions. It builds the BodyDef from
 * referenced bodies and then from the body's own settings. For each fixture it builds a FixtureDef
 * with group filter bits, then referenced fixture settings, then the fixture's own settings, and
 * finally a shape. Later writes override earlier ones, so the order of these steps decides which
 * source wins. A built bodyDef marks the info as done, so later calls for the same instance return
 * it unchanged; BodyFactory then turns the result into a body.
 */
package lorvario.common.gdx.box2d.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.ArrayList;
import java.util.List;

import lorvario.common.gdx.box2d.model.info.BodyInfo;
import lorvario.common.gdx.box2d.model.info.ContactGroupInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.BoxFixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.CircleFixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.FixtureInfo;
import lorvario.common.gdx.box2d.model.info.fixtures.PolygonFixtureInfo;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class BodyInfoFactory implements Callable.CRP<BodyInfo, String> {

    public Callable.CRP<BodyInfo, String> bodyInfoFactory;

    public Callable.CRP<ContactGroupInfo, String> contactGroupInfoFactory;

    public Callable.CRP<BodyInfo, String> refBodyInfoFactory;

    public Callable.CRP<FixtureInfo, String> refFixtureInfoFactory;

    @Override
    public BodyInfo call(String id) {
        BodyInfo bodyInfo = bodyInfoFactory.call(id);

        // Skipping infos that already have a bodyDef keeps fixtures from being rebuilt, and the
        // assert on fixtureDef below relies on this.
        if (bodyInfo != null && bodyInfo.bodyDef == null) {
            bodyInfo.bodyDef = new BodyDef();

            if (!StringHelper.isEmpty(bodyInfo.bodyRefs)) {
                // References apply in listed order, each with its own refBodyInfo chain first, so
                // later ones overwrite earlier ones; a null lookup result is skipped.
                for (String refId : StringHelper.tokens(bodyInfo.bodyRefs)) {
                    BodyInfo refBodyInfo = refBodyInfoFactory.call(refId);
                    applyBodyProperties(refBodyInfo, bodyInfo.bodyDef);
                }
            }
            applyBodyProperties(bodyInfo, bodyInfo.bodyDef);

            // The list holds this body's fixture refs first, then those of its refBodyInfo chain;
            // because they apply in that order, chain refs overwrite the body's own, e.g. own a
            // and chained b give b's set values.
            List<String> refFixtureIds = collectFixtureRefs(bodyInfo, null);

            for (FixtureInfo fi : LangHelper.nullSafe(bodyInfo.fixtures)) {
                assert fi.fixtureDef == null;
                fi.fixtureDef = new FixtureDef();
                // Box2D's default filter bits are cleared so only contact group bits remain; a
                // fixture with no group anywhere keeps category and mask 0 and so collides with
                // nothing.
                fi.fixtureDef.filter.categoryBits = 0;
                fi.fixtureDef.filter.maskBits = 0;
                applyGroupFilter(bodyInfo, fi.fixtureDef.filter);

                if (!LangHelper.isEmpty(refFixtureIds))
                    for (String refId : refFixtureIds) {
                        FixtureInfo refInfo = refFixtureInfoFactory.call(refId);
                        applyFixtureProperties(refInfo, fi.fixtureDef, null);
                    }

                // Own fixture settings come after referenced ones so they win; the shape is made
                // last from the finished info.
                applyFixtureProperties(fi, fi.fixtureDef, bodyInfo);
                fi.fixtureDef.shape = createFixtureShape(fi);
            }
        }

        return bodyInfo;
    }

    /**
     * Appends recursively down the refBodyInfo chain and creates the list on the first call; it
     * returns an empty list when there are no fixture refs.
     */
    private List<String> collectFixtureRefs(BodyInfo bi, List<String> res) {
        if (res == null) {
            res = new ArrayList<String>();
        }
        if (bi.fixtureRefs != null) {
            String[] refs = StringHelper.tokens(bi.fixtureRefs);
            for (String ref : refs) {
                res.add(ref);
            }
        }
        if (bi.refBodyInfo != null) {
            collectFixtureRefs(bi.refBodyInfo, res);
        }
        return res;
    }

    /**
     * Bits from every group along the refBodyInfo chain are ORed together, e.g. categories 0x2 and
     * 0x1 give 0x3, so the order does not change the result.
     */
    private void applyGroupFilter(BodyInfo bodyInfo, Filter filter) {
        if (bodyInfo.refBodyInfo != null) {
            applyGroupFilter(bodyInfo.refBodyInfo, filter);
        }
        applyContactGroupById(bodyInfo.groupId, filter);
    }

    /**
     * Box sizes are full width and height, halved for setAsBox, e.g. 2 by 1 gives half extents 1
     * and 0.5; any offset or angle switches to the positioned form, and that angle goes to
     * setAsBox, which takes radians.
     */
    private Shape createFixtureShape(FixtureInfo fixtureInfo) {
        Shape shape;
        if (fixtureInfo instanceof BoxFixtureInfo) {
            BoxFixtureInfo bf = (BoxFixtureInfo) fixtureInfo;
            PolygonShape s = new PolygonShape();
            shape = s;
            if (bf.x == null && bf.y == null && bf.angle == null) {
                s.setAsBox(bf.width * 0.5f, bf.height * 0.5f);
            } else {
                s.setAsBox(
                        bf.width * 0.5f, bf.height * 0.5f,
                        new Vector2(LangHelper.nvl(bf.x), LangHelper.nvl(bf.y)), LangHelper.nvl(bf.angle));
            }
        } else if (fixtureInfo instanceof CircleFixtureInfo) {
            CircleFixtureInfo cf = (CircleFixtureInfo) fixtureInfo;
            CircleShape s = new CircleShape();
            shape = s;
            s.setRadius(cf.radius);
            s.setPosition(new Vector2(LangHelper.nvl(cf.x), LangHelper.nvl(cf.y)));
        } else if (fixtureInfo instanceof PolygonFixtureInfo) {
            PolygonFixtureInfo pf = (PolygonFixtureInfo) fixtureInfo;
            PolygonShape s = new PolygonShape();
            shape = s;
            s.set(pf.vertices.toArray(new Vector2[pf.vertices.size()]));
        } else
            throw new RuntimeException("Cannot create shape from " + fixtureInfo);
        return shape;
    }

    /**
     * A null id leaves the filter as it is; an unknown id throws from findContactGroup.
     */
    void applyContactGroupById(String id, Filter filter) {
        if (id != null)
            applyContactGroup(findContactGroup(id), filter);
    }

    void applyContactGroup(ContactGroupInfo cgi, Filter filter) {
        if (cgi != null) {
            filter.categoryBits |= cgi.categoryBits;
            filter.maskBits |= cgi.maskBits;
        }
    }

    private ContactGroupInfo findContactGroup(String id) {
        ContactGroupInfo contactGroupInfo = contactGroupInfoFactory.call(id);
        if (contactGroupInfo == null) {
            throw new NullPointerException("contactGroupInfo not found: " + id);
        }
        return contactGroupInfo;
    }

    /**
     * Applies the refBodyInfo chain deepest first and this info last, so nearer settings win; a
     * null info does nothing, and angle 45 becomes about 0.785 radians.
     */
    void applyBodyProperties(BodyInfo info, BodyDef def) {
        if (info != null) {
            if (info.refBodyInfo != null) {
                applyBodyProperties(info.refBodyInfo, def);
            }
            if (info.angle != null) {
                def.angle = info.angle * MathUtils.degreesToRadians;
            }
            if (info.angularDamping != null) {
                def.angularDamping = info.angularDamping;
            }
            if (info.angularVelocity != null) {
                def.angularVelocity = info.angularVelocity;
            }
            if (info.fixedRotation != null) {
                def.fixedRotation = info.fixedRotation;
            }
            if (info.linearDamping != null) {
                def.linearDamping = info.linearDamping;
            }
            if (info.linearVelocityX != null) {
                def.linearVelocity.x = info.linearVelocityX;
            }
            if (info.linearVelocityY != null) {
                def.linearVelocity.y = info.linearVelocityY;
            }
            if (info.positionX != null) {
                def.position.x = info.positionX;
            }
            if (info.positionY != null) {
                def.position.y = info.positionY;
            }
            if (info.type != null) {
                def.type = info.type;
            }
            if (info.active != null) {
                def.active = info.active;
            }
            if (info.allowSleep != null) {
                def.allowSleep = info.allowSleep;
            }
            if (info.awake != null) {
                def.awake = info.awake;
            }
            if (info.bullet != null) {
                def.bullet = info.bullet;
            }
            if (info.gravityScale != null) {
                def.gravityScale = info.gravityScale;
            }
        }
    }

    /**
     * Copies only non-null density, friction, sensor and restitution, so values from earlier
     * references survive wherever this info leaves them unset; filter and shape are handled
     * elsewhere.
     */
    void applyFixtureProperties(FixtureInfo info, FixtureDef def, BodyInfo parent) {
        if (info.density != null) {
            def.density = info.density;
        }
        if (info.friction != null) {
            def.friction = info.friction;
        }
        if (info.isSensor != null) {
            def.isSensor = info.isSensor;
        }
        if (info.restitution != null) {
            def.restitution = info.restitution;
        }
    }

}
