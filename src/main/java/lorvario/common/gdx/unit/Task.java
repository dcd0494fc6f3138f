package lorvario.common.gdx.unit;

/**
 * Handle of a scheduled entry; pass it to cancelTask or containsTask.
 */
public interface Task extends UnitData {

    /**
     * Manager time at which the task runs.
     */
    float getTime();
}
