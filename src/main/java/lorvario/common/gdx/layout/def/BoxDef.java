package lorvario.common.gdx.layout.def;

/**
 * Plain container: its content is stacked in a Stack, or the single actor is used alone.
 */
public class BoxDef extends AbstractComponentDef {
}
