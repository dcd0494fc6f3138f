package lorvario.util.lang;

/**
 * The string builder handle given out by StringHelper.getBuilder() and taken back by
 * releaseBuilder().
 */
public class StringBuilderHelper {
}
