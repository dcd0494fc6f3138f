package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;

import lorvario.common.gdx.GdxHelper;

/**
 * Actor container that uses {@link Matrix3} transform operations.
 * 
 */
public class TransformGroup extends Group {

	@Override
    public String toString() {
		return "TransformGroup " + super.toString() + " trX " + GdxHelper.getTranslateX(localTransform) 
         + " trY " + GdxHelper.getTranslateY(localTransform)
         + " scX " + GdxHelper.getScaleX(localTransform)
         + " scY " + GdxHelper.getScaleY(localTransform)
         + " shX " + GdxHelper.getShearX(localTransform)
         + " shY " + GdxHelper.getShearY(localTransform);
    }
	
    /**
     * Returns the world transform of the nearest ancestor with transform enabled, skipping plain
     * groups; null when no ancestor has one.
     */
    public static Matrix3 getParentWordlTransform(Actor g) {
    	Group p = g.parent;
    	while (p != null && !p.transform) {
    		p = p.parent;
        }
    	return p != null ? p.worldTransform : null;
    }

    /**
     * The caller's Color is changed during the call and its alpha is put back before returning;
     * children receive the color with alpha 1.
     */
    public void setColor(Color c) {
    	float a = c.a;
    	c.a = 1.0f;
        setColor(this, c);
        c.a = a; 
    }
    
    /**
     * Only non-group actors receive the color; groups are walked recursively and their own color
     * is left unchanged.
     */
    public static void setColor(Group g, Color c) {
        int n = g.children.size();
        for (int i = 0; i < n; ++i) {
            Actor a = g.children.get(i);
            if (a instanceof Group) {
                setColor((Group)a, c);
            }
            else {
                a.color.set(c);
            }
        }
    }

    /** Offsets the coordinates by the local translation and returns the topmost child that is hit. */
	@Override
	public Actor hit (float x, float y) {
	    // Removes the translation and divides by the scale to bring the point into local
	    // coordinates.
	    x = (x - GdxHelper.getTranslateX(localTransform)) / GdxHelper.getScaleX(localTransform);
	    y = (y - GdxHelper.getTranslateY(localTransform)) / GdxHelper.getScaleY(localTransform);
		// Walks from the last child, since later children are drawn on top.
		for (int i = children.size() - 1; i >= 0; i--) {
			Actor actor = children.get(i);
			Actor hit = actor.hit(x, y);
			if (hit != null) return hit;
		}
		return null;
	}

	/** Computes the world transform from the nearest transformed ancestor and the local transform,
	 * and returns it as the batch transform. */
	@Override
	protected Matrix4 updateTransform () {
        // Position must be held in localTransform; the world transform below never reads x or y.
        if (x != 0 || y != 0) {
            throw new IllegalArgumentException("TransformGroup must not be transformed through x, y");
        }
        // get parent's world transform
        Group parent = this.parent;
        while (parent != null) {
            if (parent.transform) {
                break;
            }
            parent = parent.parent; 
        }
        if (parent != null) {
            // apply parent's and then local transform (concat transformations)
            worldTransform.set(parent.worldTransform);
            worldTransform.mul(localTransform);
        }
        else {
            worldTransform.set(localTransform);
        }
        batchTransform.set(worldTransform);
		return batchTransform;
	}

	public void translate (float x, float y) {
		localTransform.translate(x, y);
	}

	public void scale (float x, float y) {
		localTransform.scale(x, y);
	}

	public void rotate (float angle) {
		localTransform.rotate(angle);
	}

	/**
	 * Returns the live matrix, so changes to it show on the next draw.
	 */
	public Matrix3 getTransform() {
		return localTransform;
	}

	public void transform(Matrix3 t) {
		GdxHelper.copy(t, localTransform);
	}
}
