/*
 * Shows a label over an optional nine-patch background that stretches to the component's size.
 * init adds both and pads the label cell; label must be set before init. layout resizes the
 * background on each pass, because it is added as a plain actor rather than a table cell.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.NinePatchImage;
import com.esotericsoftware.tablelayout.Cell;

import lorvario.common.gdx.GdxHelper;
import lorvario.util.math.Insets2DFloat;

public class TextComponent extends AbstractComponent {

    public NinePatchImage backgroundImage;
    public Label label;
    public Insets2DFloat labelInsets;
    public int labelAlignment = 1;
    public boolean labelWrap = true;

    @Override
    public void init() {
        super.init();
        initContent();
    }

    protected void initContent() {
        if (backgroundImage != null)
            addActor(backgroundImage);

        label.setAlignment(labelAlignment);
        label.setWrap(labelWrap);

        Cell<?> cell = add(label).center().expand().fill();
        padCell(labelInsets, cell);
    }

    /**
     * Insets are truncated to whole pixels; null insets leave the cell unpadded.
     */
    protected final void padCell(Insets2DFloat insets, Cell<?> cell) {
        if (insets != null)
            cell.pad((int) insets.top, (int) insets.left, (int) insets.bottom, (int) insets.right);
    }

    public void setText(String text) {
        GdxHelper.setText(label, text);
    }

    @Override
	public void layout() {
		super.layout();
		
		if (backgroundImage != null) {
			backgroundImage.width = width;
			backgroundImage.height = height;
		}
	}

}
