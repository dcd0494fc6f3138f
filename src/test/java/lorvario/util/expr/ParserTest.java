package lorvario.util.expr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserTest {

	@Test
	public void evaluatesFormulaWithVariables() {
		assertEquals(0.75, Parser.parse("1 - (D + 1) * score / maxScore / 2 ^ 2", "D", "0", "score", "50", "maxScore", "50"), 1e-9);
		assertEquals(-7.0, Parser.parse("-D * 2 - 1", "D", "3"), 1e-9);
	}
}
