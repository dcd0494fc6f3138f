/*
 * Renders a Box2D World as an HTML debug page. writeModel opens a drawing area sized by
 * Box2DHelper.getWorldBounds, draws the axes, then writes each body that has fixtures as a
 * positioned element with a tooltip of its physical properties, followed by script that outlines
 * its circle and polygon fixtures. All drawing calls must fall between beginDrawBounds and
 * endDraw. Fixture geometry is rotated by the body angle in degrees and offset by the body
 * position, matching the bounds computed by Box2DHelper.
 */
package lorvario.common.gdx.box2d.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import lorvario.common.gdx.box2d.api.Box2DUnitApi;
import lorvario.common.gdx.util.html.HtmlAdapter;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.math.RectFloat;

public class Box2DHtmlAdapter extends HtmlAdapter<World> {

    @Autowired
    public Box2DUnitApi api;

    @Override
    protected void writeModel(World world) throws IOException {
        writeDrawSupport();

        write("<h1>World</h1>\r\n");
        beginDrawBounds(Box2DHelper.getWorldBounds(world, null));
        drawXAxisExtent();
        drawYAxisExtent();
        writeBodies(world);
        endDraw();
    }

    private void writeBodies(World world) throws IOException {
        write("<style>.body {position:absolute; border: dotted 1px #000000;}</style>\r\n");
        Iterator<Body> iterator = world.getBodies();
        while (iterator.hasNext()) {
            Body body = iterator.next();
            api.findUnit(body);
            // The body's hash code serves as the HTML element id.
            String id = String.valueOf(body.hashCode());

            RectFloat bounds = Box2DHelper.getBodyBounds(body);
            ArrayList<Fixture> fixtureList = body.getFixtureList();
            // Bodies without fixtures are skipped entirely, so they get no element and no script.
            if (LangHelper.isEmpty(fixtureList)) {
                continue;
            }
            StringBuilder helpText = new StringBuilder();
            helpText.append("Body:\r\n");
            appendFormatted(helpText, "Angle=%.2f\r\n", body.getAngle());
            appendFormatted(helpText, "AngularDamping=%.2f\r\n", body.getAngularDamping());
            appendFormatted(helpText, "AngularVelocity=%.2f\r\n", body.getAngularVelocity());
            appendFormatted(helpText, "GravityScale=%.2f\r\n", body.getGravityScale());
            appendFormatted(helpText, "Inertia=%.2f\r\n", body.getInertia());
            appendFormatted(helpText, "LinearDamping=%.2f\r\n", body.getLinearDamping());
            appendFormatted(helpText, "LinearVelocity=%s\r\n", formatVector(body.getLinearVelocity()));
            appendFormatted(helpText, "LocalCenter=%s\r\n", formatVector(body.getLocalCenter()));
            appendFormatted(helpText, "Mass=%.2f\r\n", body.getMass());
            appendFormatted(helpText, "Position=%s\r\n", formatVector(body.getPosition()));
            appendFormatted(helpText, "Type=%s\r\n", body.getType());
            appendFormatted(helpText, "WorldCenter=%s\r\n", formatVector(body.getWorldCenter()));
            // This recomputes the bounds already held in bounds, with a fresh rectangle, for the
            // tooltip text.
            appendFormatted(helpText, "Bounds=%s\r\n", Box2DHelper.getBodyBounds(body));

            writeElementWithTitle(id, bounds, "body", helpText.toString());
            writeFormatted("\r\n<script>\r\n", id);
            Vector2 bodyPos = body.getPosition();
            float bodyAngle = body.getAngle();
            for (Fixture fixture : fixtureList) {
                Shape shape = fixture.getShape();
                // Only circle and polygon fixtures are drawn; edge and chain fixtures produce no
                // output.
                switch (shape.getType()) {
                    case Circle:
                        CircleShape circleShape = (CircleShape) fixture.getShape();
                        // radians to degrees
                        writeCircle(id, circleShape.getPosition().rotate(bodyAngle * 57.295776F), circleShape.getRadius(), bodyPos);
                        break;
                    case Polygon:
                        // p1 remembers the first vertex and p00 the previous one, so each new
                        // vertex draws an edge from its predecessor.
                        Vector2 p0 = new Vector2();
                        Vector2 p1 = new Vector2();
                        Vector2 p00 = new Vector2();
                        PolygonShape s = (PolygonShape) shape;
                        for (int i = 0; i < s.getVertexCount(); i++) {
                            s.getVertex(i, p0);
                            if (bodyAngle != 0) {
                                p0.rotate(bodyAngle * 57.295776F);
                            }
                            if (i > 0) {
                                writeEdge(id, p00, p0, bodyPos);
                            } else {
                                p1.set(p0);
                            }
                            p00.set(p0);
                        }
                        // Closes the outline from the last vertex back to the first. Example: a
                        // four-vertex box draws three edges in the loop plus this one.
                        writeEdge(id, p00, p1, bodyPos);
                        break;
                }
            }
            write("</script>\r\n");
        }
    }

    /**
     * A null offset is treated as zero. The id is not used in the drawing.
     */
    private void writeCircle(String id, Vector2 pos, float radius, Vector2 offset) throws IOException{
        if (offset == null){
            offset = Vector2.Zero;
        }
        drawCircle(pos.x + offset.x, pos.y + offset.y, radius);
    }

    private String formatVector(Vector2 vector){
        return format("(%.2f, %.2f)", vector.x, vector.y);
    }

    private void writeEdge(String id, Vector2 p0, Vector2 p1, Vector2 offset) throws IOException {
        if (offset == null){
            offset = Vector2.Zero;
        }
        drawLine(p0.x+offset.x, p0.y+offset.y, p1.x+offset.x, p1.y + offset.y);
    }

}
