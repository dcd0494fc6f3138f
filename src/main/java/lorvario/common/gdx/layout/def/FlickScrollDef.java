/*
 * Builds a flick-scroll pane from a definition. The pane gets this node's bounds, optional arrow
 * textures from the factory and its scroll flags. The content built by the inherited layout, with
 * the pane as its container, becomes the pane's widget.
 */
package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPaneEx;

import lorvario.common.gdx.GdxFactory;
import lorvario.context.impl.layout.LayoutCreateContext;
import lorvario.util.lang.StringHelper;

public class FlickScrollDef extends BoxDef {

	public int autoScroll;
	
	public String horizontalButtonImage;
	
	public boolean overScroll = true;
	
	public String verticalButtonImage;
	
	@Override
	public Actor createLayout(LayoutCreateContext<Group, ViewDef> ctx, Group container) {
		FlickScrollPaneEx scroll = new FlickScrollPaneEx();
		applyBounds(scroll, container);
		
		boolean verticalImage = !StringHelper.isEmpty(verticalButtonImage);
		boolean horizontalImage = !StringHelper.isEmpty(horizontalButtonImage);
		
		if (horizontalImage || verticalImage) {
			GdxFactory factory = getFactory(ctx);

			if (horizontalImage) {
				scroll.horizontalArrow = factory.getTextureRegion(horizontalButtonImage);
			}
			if (verticalImage) {
				scroll.verticalArrow = factory.getTextureRegion(verticalButtonImage);
			}
		}
		
		scroll.setOverscroll(overScroll);
		// Only the value 1 turns auto-scroll on; 0 and any other number leave it off.
		scroll.enableAutoScroll(autoScroll == 1);
		
		Actor widget = super.createLayout(ctx, scroll);
		scroll.setWidget(widget);
		
		return scroll;
	}

}
