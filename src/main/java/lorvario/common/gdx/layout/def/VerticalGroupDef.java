/*
 * Makes the layout container a VerticalGroup with this node's name, reverse order and spacing, and
 * packs it after its content is added.
 */
package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

public class VerticalGroupDef extends GroupDef {

	public boolean reverse;
	
	public float spacing;
	
	@Override
	protected Group createContainer() {
		VerticalGroup vertical = new VerticalGroup(name);
		vertical.setReverse(reverse);
		vertical.setSpacing(spacing);
		return vertical;
	}

	@Override
	protected void packGroup(Group group) {
		if (!(group instanceof VerticalGroup)) {
			return;
		}
		((VerticalGroup) group).pack();
	}
}
