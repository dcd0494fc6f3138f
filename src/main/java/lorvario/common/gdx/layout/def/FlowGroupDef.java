/*
 * Makes the layout container a FlowGroup that carries this node's name, order and spacing, and
 * packs it once its content has been added.
 */
package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.FlowGroup;

public class FlowGroupDef extends GroupDef {

	public boolean reverse;
	
	public float spacing;
	
	@Override
	protected Group createContainer() {
		FlowGroup flow = new FlowGroup(name);
		flow.setReverse(reverse);
		flow.setSpacing(spacing);
		return flow;
	}

	@Override
	protected void packGroup(Group group) {
		if (!(group instanceof FlowGroup)) {
			return;
		}
		((FlowGroup) group).pack();
	}
}
