/*
 * Supplies a plain scene2d Group, named from the definition, as the container.
 */
package lorvario.common.gdx.layout.def;

import com.badlogic.gdx.scenes.scene2d.Group;

public class GroupDef extends AbstractComponentDef {

	public String name;
	
	@Override
	protected Group createContainer() {
		return new Group(name);
	}
}
