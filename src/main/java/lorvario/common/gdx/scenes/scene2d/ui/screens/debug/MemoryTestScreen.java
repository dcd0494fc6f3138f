/*
 * Debug screen with two memory probes. The heap dump button calls Android's Debug.dumpHprofData
 * through reflection, then shows the size of the dump file on the button. Once the video memory
 * test is started, act allocates one more 128x128 texture every frame and shows it. After each
 * frame it stores the estimated texture bytes in preferences. When OpenGL reports an error, the
 * test stops and frees the textures. Because the figure is saved and flushed every frame, init can
 * show the byte count from the last run.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.CalcUtils;
import lorvario.util.reflect.ReflectHelper;

@Layout
public class MemoryTestScreen extends ScreenStage {

	@Autowired
	public PreferencesApi preferencesApi;
	@Autowired
	public Image loadedImage;

	@GdxButton(text = "Heap Dump")
	@Click
	public ButtonEx heapDumpButton;

	public void heapDumpButtonClick() {
		debugAndroidDumpTrace("MemoryTestScreenDump");
	}

	/**
	 * This counter is added to dump names so that dumps taken in the same second get distinct
	 * files; being static, it keeps counting across screen instances.
	 */
	private static int dumpId = 0;
	/**
	 * formatTimestamp reuses this one Date instead of allocating a new one per call.
	 */
	private static Date date = new Date();

	static private String currentTimestamp() {
		return formatTimestamp(System.currentTimeMillis());
	}

	static private String formatTimestamp(long timestamp) {
		date.setTime(timestamp);
		// Gives day of month, then hours_minutes_seconds, e.g. 7__14_5_9; the fields are not
		// zero-padded.
		return date.getDate() + "__" + date.getHours() + "_" + date.getMinutes() + "_" + date.getSeconds();
	}

	public void debugAndroidDumpTrace(String fileName) {
		try {
			// The resulting name looks like /sdcard/MemoryTestScreenDump_0_7__14_5_9_.hprof.
			String path = "/sdcard/" + fileName + "_" + (dumpId++) + "_" + currentTimestamp() + "_" + ".hprof";
			System.out.println("DebugUtils.memoryDump() " + path);
			// On a platform without android.os.Debug this throws; the catch prints the trace and
			// the button label stays as it was.
			Class<?> debugClass = Class.forName("android.os.Debug");
			Method method = ReflectHelper.findMethod(debugClass, "dumpHprofData", String.class);
			ReflectHelper.invokeQuiet(method, null, path);
			File data = new File(path);
			heapDumpButton.setText("Heap Dump " + StringHelper.getInstance().getLengthFormatted(data.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@GdxButton(text = "Video memory test")
	@Click
	public Button startButton;

	@GdxLabel
	public Label infoLabel;

	public void startButtonClick() {
		// This only sets the flag; the allocation happens in act on each frame that follows.
		mStarted = true;
	}

	@GdxButton(text = "<< back")
	@Click
	public Button backButton;

	public void backButtonClick() {
		screenManager.back();
	}

	@Override
	public void init() {
		super.init();
		MemoryStats memoryStats = preferencesApi.getEntity(MemoryStats.class);
		if (memoryStats != null) {
			infoLabel.setText("LATEST TEST MEMORY "
					+ StringHelper.getInstance().getLengthFormatted(memoryStats.bytes));
		}
	}

	private boolean mStarted;
	private ArrayList<Texture> mTextures = new ArrayList<Texture>();
	int size = 128;

	@Override
	public void act(float delta) {
		super.act(delta);

		if (mStarted) {
			Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
			pixmap.setColor(CalcUtils.random(0, Integer.MAX_VALUE));
			pixmap.fill();
			Texture mTexture = new Texture(pixmap);
			// The pixmap is released once the texture has been built from it.
			pixmap.dispose();
			// Textures stay in the list, so video memory use keeps growing until an error occurs.
			mTextures.add(mTexture);
			loadedImage.setRegion(new TextureRegion(mTexture));

			int error = Gdx.gl.glGetError();
			// RGBA8888 takes 4 bytes per pixel, so each texture counts 128*128*4 = 65536 bytes;
			// after 10 textures the figure is 655360.
			save.bytes = mTextures.size() * size * size * 4;
			infoLabel.setText("GL ERROR CODE " + error + " MEMORY "
					+ StringHelper.getInstance().getLengthFormatted(save.bytes));

			preferencesApi.saveEntity(save);
			// Flushing every frame puts the latest figure on disk even if the process dies during
			// the test.
			preferencesApi.flush();

			// GL_NO_ERROR is 0; any other code ends the test and disposes every texture it made.
			if (error != 0) {
				mStarted = false;
				for (Texture texture : mTextures) {
					texture.dispose();
				}
				mTextures.clear();
			}
		}

	}

	/**
	 * A single instance is reused for every save.
	 */
	private final MemoryStats save = new MemoryStats();

	static class MemoryStats extends AbstractEntity {
		int bytes = 0;

		private MemoryStats() {
		}
	}

}
