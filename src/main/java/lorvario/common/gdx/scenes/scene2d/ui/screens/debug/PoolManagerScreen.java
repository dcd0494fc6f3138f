/*
 * Debug screen that shows the JVM's free, total and maximum memory in a label. The text is set in
 * init and again by the refresh button. The GC button requests a garbage collection before
 * updating the label, so the before and after figures can be compared.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.components.PoolManagerInfoComponent;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.StringHelper;

@Layout
public class PoolManagerScreen extends ScreenStage {

	@Autowired
	public PoolManagerInfoComponent poolManagerInfoComponent;

	@GdxLabel
	public Label infoLabel;

	@Autowired
	public SystemApi systemApi;

	@GdxButton(text = "---   REFRESH   ---")
	@Click
	public Button refreshButton;

	@Override
	public void init() {
		super.init();
		updateMemoryInfo();
	}

	private void updateMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		// All three values come from Runtime and are passed through the shared length formatter.
		infoLabel.setText("Memory, free=" + StringHelper.getInstance().getLengthFormatted(runtime.freeMemory())
				+ ", total=" + StringHelper.getInstance().getLengthFormatted(runtime.totalMemory()) + ", max="
				+ StringHelper.getInstance().getLengthFormatted(runtime.maxMemory()));
	}

	public void refreshButtonClick() {
		updateMemoryInfo();
	}

	@GdxButton(text = "---   GC   ---")
	@Click
	public Button gcButton;

	public void gcButtonClick() {
		// System.gc only requests a collection, so the free figure may not change right away.
		System.gc();
		updateMemoryInfo();
	}

}
