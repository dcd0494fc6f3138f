/*
 * Computes axis-aligned bounds of Box2D shapes, bodies and whole worlds, and wraps small Box2D
 * chores such as edge chains, polygon shapes, contact lookup, body type checks and filter bits.
 * Shape bounds flow from computeShapeBounds through expandBounds into getAABB, which getBodyBounds
 * moves to the body position and getWorldBounds merges across bodies. The static vector2 and rect
 * scratch objects are shared by every call, so a result held in rect is overwritten by the next
 * bounds computation.
 */
package lorvario.common.gdx.box2d.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Iterator;
import java.util.List;

import lorvario.util.lang.LangHelper;
import lorvario.util.math.RectFloat;

public class Box2DHelper {

    /**
     * Scratch vertex reused by computeShapeBounds for each vertex read.
     */
    static final Vector2 vector2 = new Vector2();
    /**
     * Scratch bounds reused by getAABB for each fixture, then copied into the caller's rectangle.
     */
    static final RectFloat rect = new RectFloat();

    public static RectFloat getShapeBounds(Shape shape, RectFloat bounds){
        return computeShapeBounds(shape, 0, bounds);
    }

    /**
     * The rotation is in degrees, as Vector2.rotate expects. A null bounds gets a new rectangle.
     * Example: a circle centered at (1,0) with radius 0.5 and rotation 90 moves its center to
     * (0,1), giving the diagonal (-0.5,0.5) to (0.5,1.5).
     */
    private static RectFloat computeShapeBounds(Shape shape, float worldRotation, RectFloat bounds){
        if (bounds == null){
            bounds = new RectFloat();
        }
        switch (shape.getType()){
            case Circle:
                CircleShape circleShape = (CircleShape) shape;
                // Unlike the vertex shapes, the circle center is rotated even when the rotation is
                // 0.
                Vector2 pos = circleShape.getPosition().rotate(worldRotation);
                float radius = circleShape.getRadius();
                bounds.setDiagonal(pos.x - radius, pos.y - radius, pos.x + radius, pos.y + radius);
                break;
            case Edge:
                EdgeShape edgeShape = (EdgeShape) shape;
                edgeShape.getVertex1(vector2);
                expandBounds(bounds, vector2, worldRotation, 0);
                edgeShape.getVertex2(vector2);
                expandBounds(bounds, vector2, worldRotation, 1);
                break;
            case Polygon:
                PolygonShape polygonShape = (PolygonShape) shape;
                // With zero vertices, expandBounds is never called and bounds keeps whatever it
                // held before.
                int count = polygonShape.getVertexCount();
                for (int i = 0; i < count; i++){
                    polygonShape.getVertex(i, vector2);
                    expandBounds(bounds, vector2, worldRotation, i);
                }
                break;
            case Chain:
                ChainShape chainShape = (ChainShape) shape;
                count = chainShape.getVertexCount();
                for (int i = 0; i < count; i++){
                    chainShape.getVertex(i, vector2);
                    expandBounds(bounds, vector2, worldRotation, i);
                }
                break;
            default:
                // Other shape types go to LangHelper.throwNotImplemented.
                LangHelper.throwNotImplemented();
        }
        return bounds;
    }

    /**
     * Index 0 restarts the bounds at that point, discarding the rectangle's previous contents.
     * Later indices grow it to include the point. The point is rotated in place before use.
     */
    private static void expandBounds(RectFloat bounds, Vector2 point, float worldRotation, int index){
        if (worldRotation != 0){
            point.rotate(worldRotation);
        }
        if (index == 0){
            bounds.set(point.x, point.y, 0, 0);
        }
        else{
            bounds.expand(point.x, point.y);
        }
    }

    /**
     * The result is relative to the body origin: fixtures are rotated by the body angle but not
     * translated. With no fixtures, $ is returned unchanged.
     */
    public static RectFloat getAABB(Body body, RectFloat $) {
        if ($ == null){
            $ = new RectFloat();
        }
        List<Fixture> list = body.getFixtureList();
        // radians to degrees
        float bodyRotationDegrees = body.getAngle() * 57.295776F;
        if (!list.isEmpty()){
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Fixture fixture = list.get(i);
                Shape shape = fixture.getShape();
                computeShapeBounds(shape, bodyRotationDegrees, rect);
                // The first fixture replaces $, so stale contents of a reused rectangle do not
                // leak into the result.
                if (i == 0) {
                    $.set(rect);
                } else {
                    $.expand(rect);
                }
            }
        }
        return $;
    }

    /**
     * @return axis aligned bounds
     */
    public static RectFloat getBodyBounds(Body body, RectFloat $) {
        // Moves the local AABB by the body position. Example: local bounds (-1,-1) to (1,1) on a
        // body at (10,5) become (9,4) to (11,6).
        Vector2 position = body.getPosition();
        return getAABB(body, $).moveBy(position.x, position.y);
    }

    /**
     * @return axis aligned bounds
     */
    public static RectFloat getBodyBounds(Body body) {
        return getBodyBounds(body, null);
    }

    public static RectFloat getWorldBounds(World world, RectFloat $) {
        if ($ == null){
            $ = new RectFloat();
        }
        else{
            // A reused rectangle is reset so that the first body's bounds replace it instead of
            // being merged with old data.
            $.reset();
        }
        // This local rect shadows the static scratch, because getBodyBounds itself overwrites the
        // static rect through getAABB.
        RectFloat rect = new RectFloat();
        Iterator<Body> iter = world.getBodies();
        while (iter.hasNext()) {
            Body body = iter.next();
            // Bodies without fixtures have no extent and are left out of the world bounds.
            if (body.getFixtureList().isEmpty()) {
                continue;
            }
            getBodyBounds(body, rect);
            if ($.isEmpty()) {
                $.set(rect);
            } else {
                $.expand(rect);
            }
        }
        return $;
    }

    /**
     * The vertices are x,y pairs forming an open polyline, with one edge fixture per consecutive
     * pair of points. Example: six floats give three points, so the loop runs at i=0 and i=2 and
     * creates two edges.
     */
    public static void createEdgeFixtures(Body body, float density, float... vertices){
        EdgeShape shape = new EdgeShape();
        for (int i = 0; i < vertices.length-2; i += 2) {
            shape.set(vertices[i], vertices[i + 1], vertices[i + 2], vertices[i + 3]);
            body.createFixture(shape, density);
        }
        // One EdgeShape is reused for every fixture, because Box2D copies the shape into each
        // fixture. It is disposed only after the last fixture is created.
        shape.dispose();
    }

    public static void createEdgeFixtures(Body body, float density, List<Float> vertices){
        EdgeShape shape = new EdgeShape();
        for (int i = 0; i < vertices.size() - 2; i += 2) {
            shape.set(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2), vertices.get(i + 3));
            body.createFixture(shape, density);
        }
        shape.dispose();
    }

    /**
     * @param vertices x,y pairs
     */
    public static PolygonShape createPolygonShape(float... vertices) {
        PolygonShape shape = new PolygonShape();
        // An odd trailing coordinate is ignored by the integer division.
        int count = vertices.length/2;
        Vector2[] points = new Vector2[count];
        for (int i = 0; i < count; i++){
            points[i] = new Vector2(vertices[i*2], vertices[i*2+1]);
        }
        shape.set(points);
        // The returned shape is not disposed here; the caller owns it and must dispose it.
        return shape;
    }

    /**
     * @return first touching contact of the fixture, or null
     */
    public static Contact getContact(Fixture fixture){
        // Scans the whole world contact list linearly, so the cost grows with the number of
        // contacts in the world.
        World world = fixture.getBody().getWorld();
        List<Contact> contactList = world.getContactList();
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            if (contact.isTouching() && (contact.getFixtureA().equals(fixture) || contact.getFixtureB().equals(fixture))){
                return contact;
            }
        }
        return null;
    }

    public static Body getContactOtherBody(Contact contact, Body body){
        Body b = contact.getFixtureA().getBody();
        // If the given body is neither side, fixture A's body is returned.
        return b.equals(body) ? contact.getFixtureB().getBody() : b;
    }

    public static Fixture getContactOtherFixture(Contact contact, Fixture fixture){
        Fixture b = contact.getFixtureA();
        return b.equals(fixture) ? contact.getFixtureB() : b;
    }

    public static boolean isDynamicBody(Body body){
        return body.getType().equals(BodyDef.BodyType.DynamicBody);
    }

    public static boolean isKinematicBody(Body body){
        return body.getType().equals(BodyDef.BodyType.KinematicBody);
    }

    public static boolean isStaticBody(Body body){
        return body.getType().equals(BodyDef.BodyType.StaticBody);
    }

    public static float getDistance(Body body1, Body body2){
        return body1.getPosition().dst(body2.getPosition());
    }

    /**
     * A default BodyDef yields a static body at the origin.
     */
    public static Body createStaticBody(World world){
        BodyDef bodyDef = new BodyDef();
        return world.createBody(bodyDef);
    }

    /**
     * A null argument leaves that field of each fixture's filter as it is.
     */
    public static void setFilterData(Body body, Short  categoryBits, Short  maskBits){
        for (Fixture fixture : body.getFixtureList()){
            Filter filter = fixture.getFilterData();
            if (categoryBits != null){
                filter.categoryBits = categoryBits;
            }
            if (maskBits != null){
                filter.maskBits = maskBits;
            }
            // Writing the changed filter back is what applies it to the fixture.
            fixture.setFilterData(filter);
        }
    }
}
