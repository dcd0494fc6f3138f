/*
 * Serves an HTTP request by rendering the bound model as HTML, with helpers that draw model-space
 * geometry into an absolutely positioned canvas. handle stores the request and response, then runs
 * either directly or through the game's task manager. run opens the response writer, calls the
 * writeModel hook (empty here) and clears the writer afterwards, so the write helpers only work
 * inside writeModel. Drawing calls need beginDraw first, which fixes drawBounds, drawZoom and
 * drawId for all coordinate mapping, and endDraw afterwards to close the canvas div.
 */
package lorvario.common.gdx.util.html;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lorvario.common.gdx.GdxContextGame;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.math.Axis2D;
import lorvario.util.math.RectFloat;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

@Bean(singleton=false)
public class HtmlAdapter<T> extends Bindable.Impl<T> implements Runnable, HttpHandler {

	/**
	 * Tolerance for deciding that an axis position is a multiple of the label step.
	 */
	private static final float EPSILON = 0.001f;

	protected HttpRequest request;

	protected HttpResponse response;

	/**
	 * Set only while run is executing; null otherwise.
	 */
	protected Writer writer;

	@Autowired
	public GdxContextGame game;

	/**
	 * Model rectangle currently shown; beginDraw overwrites it in place, and every pixel mapping
	 * reads it.
	 */
	protected final RectFloat drawBounds = new RectFloat();

	/**
	 * Pixels per model unit; 100 until beginDraw sets it.
	 */
	protected float drawZoom = 100f;

	private String drawId;

	@Override
	public final synchronized void handle(HttpRequest request, HttpResponse response) throws IOException {
		this.request = request;
		this.response = response;
		// When isAsync is true, the rendering is passed as a Runnable to addAndWait on the game's
		// task manager instead of running on the calling thread.
		if (isAsync()) {
			game.taskManager().addAndWait(this);
		} else {
			run();
		}
	}

	protected boolean isAsync() {
		return false;
	}

	protected void writeModel(T o) throws IOException {
	}

	@Override
	public void run() {
		// An IOException from the writer or from writeModel goes to LangHelper.handleRuntime, and
		// writer is cleared in every case.
		try {
			writer = response.writer();
			writeModel(getModel());
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		} finally {
			writer = null;
		}
	}

	public String format(String format, Object... args) {
		// Locale.ENGLISH keeps the decimal separator a dot, which the CSS pixel values and the
		// hidden numeric divs depend on.
		return String.format(Locale.ENGLISH, format, args).toString();
	}

	protected int toPixelX(float x) {
		// Example: drawBounds.x 2, zoom 100 and x 2.5 give 50; the int cast truncates toward zero.
		return (int) ((x - drawBounds.x) * drawZoom);
	}

	protected int toPixelY(float y) {
		// Y is flipped so that model up is screen up: with drawBounds y 1, h 8 and zoom 100, y 9
		// (the top) maps to 0 and y 1 (the bottom) maps to 800.
		return (int) (((drawBounds.h - y) + drawBounds.y) * drawZoom);
	}

	protected int scale(float v) {
		return (int) (drawZoom * v);
	}

	protected int scaleWidth(float w) {
		return scale(w);
	}

	protected int scaleHeight(float h) {
		return scale(h);
	}

	protected void write(String text) throws IOException {
		writer.write(text);
	}

	protected void writeFormatted(String format, Object... args) throws IOException {
		String text = format(format, args);
		writer.write(text);
	}

	protected void writeDrawSupport() throws IOException {
		String script = IOHelper.getResourceString(IOHelper.getClasspathResource(HtmlAdapter.class, ".drawSupport.html"));
		write(script);
	}

	protected void beginDraw(final String id, final RectFloat modelBounds, float zoom, final String title)
			throws IOException {

		// A nanoTime id is used when none is given, which keeps the element ids of several
		// canvases on one page distinct.
		this.drawId = id != null ? id : String.valueOf(System.nanoTime());
		if (zoom == 0) {
			// A zoom of 0 means fit into 1000 by 800 pixels: bounds 20 wide and 4 high give
			// min(50, 200) = 50, which makes a 1000 by 200 canvas.
			zoom = Math.min(1000f / modelBounds.w, 800f / modelBounds.h);
		}
		this.drawZoom = zoom;
		drawBounds.set(modelBounds);
		String t = title != null ? title : format("bounds=%s", modelBounds.toString());

		// Zoom and bounds go into hidden divs keyed by drawId, three decimals each, so page script
		// can convert back to model coordinates.
		writeFormatted("<div id='%s_zoom' class='hidden'>%.3f</div>\r\n", drawId, zoom);
		writeFormatted("<div id='%s_x' class='hidden'>%.3f</div>\r\n", drawId, modelBounds.x);
		writeFormatted("<div id='%s_y' class='hidden'>%.3f</div>\r\n", drawId, modelBounds.y);
		writeFormatted("<div id='%s_w' class='hidden'>%.3f</div>\r\n", drawId, modelBounds.w);
		writeFormatted("<div id='%s_h' class='hidden'>%.3f</div>\r\n", drawId, modelBounds.h);

		// The canvas div is left open; everything drawn afterwards nests inside it until endDraw
		// closes it.
		writeFormatted(
				"<div id='%s' class='canvas' style='width:%dpx; height:%dpx;' title='%s' onmousemove=\"canvasMouseMove('%s')\"'>\r\n",
				drawId, scaleWidth(modelBounds.w), scaleHeight(modelBounds.h), t, drawId);
	}

	protected void beginDrawBounds(RectFloat modelBounds) throws IOException {
		beginDraw(null, modelBounds, 0, null);
	}

	protected void endDraw() throws IOException {
		// Adds the tip div and the crossX and crossY divs, which are zero-width and zero-height
		// copies of the draw bounds. It then draws a Y axis along the right edge, with ticks every
		// 0.2 and labels at multiples of 5, and closes the canvas div.
		writeFormatted("<div id='%s_tip' class='tip'></div>\r\n", drawId);

		openDiv().id("%s_crossX", drawId).cssClass("crossX").modelBounds(drawBounds.copy().setW(0)).flush();
		openDiv().id("%s_crossY", drawId).cssClass("crossY").modelBounds(drawBounds.copy().setH(0)).flush();
		drawYAxis(drawBounds.getMaxX(), drawBounds.y, drawBounds.getMaxY(), .2f, 5f);

		write("</div>\r\n");
	}

	protected void drawLine(float x1, float y1, float x2, float y2) throws IOException {
		// Writes a line(...) call as text in pixel coordinates; no script tag is added here.
		writeFormatted("line('%s', %d, %d, %d, %d);\r\n", drawId, toPixelX(x1), toPixelY(y1), toPixelX(x2), toPixelY(y2));
	}

	protected void drawCircle(float x, float y, float r) throws IOException {
		writeFormatted("circle('%s', %d, %d, %d);\r\n", drawId, toPixelX(x), toPixelY(y), scale(r));
	}

	protected void writeElement(String id, RectFloat modelBounds, String cssClass, String title, String text)
			throws IOException {

		// The style attribute is always written, and it stays empty when modelBounds is null. Any
		// NaN component leaves its CSS property out, and only the title goes through
		// toHtmlAttribute.
		write("<div ");
		{
			if (id != null) {
				writeFormatted("id='%s' ", id);
			}
			if (cssClass != null) {
				writeFormatted("class='%s' ", cssClass);
			}
			write("style='");
			if (modelBounds != null) {
				RectFloat pixelBounds = mapToPixels(modelBounds, null);
				if (!Float.isNaN(pixelBounds.x)) {
					writeFormatted("left:%.0fpx; ", pixelBounds.x);
				}
				if (!Float.isNaN(modelBounds.y)) {
					writeFormatted("top:%.0fpx; ", pixelBounds.y);
				}
				if (!Float.isNaN(modelBounds.w)) {
					writeFormatted("width:%.0fpx; ", pixelBounds.w);
				}
				if (!Float.isNaN(modelBounds.h)) {
					writeFormatted("height:%.0fpx; ", pixelBounds.h);
				}
			}
			write("'");
			if (title != null) {
				writeFormatted("title='%s'", StringHelper.toHtmlAttribute(title));
			}
		}
		write(">");

		if (text != null) {
			write(text);
		}

		write("</div>\r\n");
	}

	protected RectFloat mapToPixels(RectFloat modelArea, RectFloat pixelArea) {
		if (pixelArea == null) {
			pixelArea = new RectFloat();
		}
		// The two corners are mapped separately and passed to setDiagonal; because Y is flipped,
		// the pixel Y of maxY is the smaller one.
		pixelArea.setDiagonal(toPixelX(modelArea.x), toPixelY(modelArea.y), toPixelX(modelArea.getMaxX()),
				toPixelY(modelArea.getMaxY()));
		return pixelArea;
	}

	protected RectFloat toPixelBounds(RectFloat modelBounds) {
		return mapToPixels(modelBounds, null);
	}

	protected ElementWriter openDiv() {
		return new ElementWriter("div");
	}

	protected void writeElementWithTitle(String id, RectFloat modelBounds, String collapsedClass, String text)
			throws IOException {
		// Here the text becomes the title attribute and the body stays empty, unlike
		// writeTitledBox, which puts the text in the body.
		writeElement(id, modelBounds, collapsedClass, text, null);
	}

	protected void writeBox(RectFloat modelBounds, String cssClass) throws IOException {
		writeElement(null, modelBounds, cssClass, null, null);
	}

	protected void writeTitledBox(RectFloat modelBounds, String cssClass, String text) throws IOException {
		writeElement(null, modelBounds, cssClass, null, text);
	}

	protected void appendFormatted(StringBuilder sb, String format, Object... args) {
		sb.append(format(format, args));
	}

	protected void drawXAxis(float y, float from, float to, float step, float textStep) throws IOException {
		drawAxis(Axis2D.X, y, from, to, step, textStep);
	}

	protected void drawXAxisExtent() throws IOException {
		drawXAxis(0, drawBounds.getMinX(), drawBounds.getMaxX(), Float.NaN, Float.NaN);
	}

	protected void drawYAxis(float x, float from, float to, float step, float textStep) throws IOException {
		drawAxis(Axis2D.Y, x, from, to, step, textStep);
	}

	protected void drawYAxisExtent() throws IOException {
		drawYAxis(0, drawBounds.getMinY(), drawBounds.getMaxY(), Float.NaN, Float.NaN);
	}

	protected void drawAxis(Axis2D axis, float off, float from, float to, float step, float textStep)
			throws IOException {
		RectFloat b = new RectFloat();
		// The axis itself is a zero-thickness box at off, spanning from to to along the chosen
		// axis.
		b.setDiagonal(axis, from, off, to, off);
		String s = axis.name().toLowerCase();
		writeBox(b, format("obj %sAxis", s));

		// The default tick spacing is 10 pixels expressed in model units, with a label on every
		// fourth tick; ticks are 4 pixels long and labels 8.
		if (Float.isNaN(step)) {
			step = 10 / drawZoom;
		}
		if (Float.isNaN(textStep)) {
			textStep = step * 4f;
		}
		float H = 4f / drawZoom;
		float HT = 8f / drawZoom;

		// Ticks start at the first multiple of step not below from and stop before to. Example:
		// from 0, to 10, step 1 and textStep 4 give labels at 0, 4 and 8 and plain ticks elsewhere
		// up to 9.
		float c = (float) (Math.ceil(from / step) * step);
		while (c < to) {
			if (Math.abs(c % textStep) < EPSILON) {
				// with text
				b.set(axis, c, off - HT / 2, 0, HT);
				writeTitledBox(b, format("obj %sAxisLabel", s), format("%.2f", c));
			} else {
				b.set(axis, c, off - H / 2, 0, H);
				writeBox(b, format("obj %sAxisTick", s));
			}
			c += step;
		}
	}

	public class ElementWriter {

		public static final String SPACE = " ";

		public static final String SEMICOLON = ";";

		public static final String COLON = ",";

		/**
		 * This is a HashMap, so attributes are written in the map's iteration order, not in the
		 * order they were added.
		 */
		Map<String, StringBuilder> attrs = new HashMap<String, StringBuilder>();

		String name;

		public ElementWriter(String name) {
			this.name = name;
		}

		public void flush() throws IOException {
			// Writes the opening and closing tags back to back, so the element never has content;
			// each attribute value is escaped with toHtmlAttribute.
			writeFormatted("<%s", this.name);
			for (Map.Entry<String, StringBuilder> entry : attrs.entrySet()) {
				write(SPACE);
				write(entry.getKey());
				write("=\"");
				write(StringHelper.toHtmlAttribute(entry.getValue().toString()));
				write("\"");
			}
			write(">");
			writeFormatted("</%s>", this.name);
		}

		public ElementWriter id(String v) {
			attr("id", v, null);
			return this;
		}

		public ElementWriter id(String format, Object... args) {
			return id(format(format, args));
		}

		/**
		 * Repeated calls for one name append to the same value, with the separator inserted only
		 * after a non-empty part; a null separator concatenates directly, as id does.
		 */
		public ElementWriter attr(String name, String v, String separator) {
			StringBuilder sb = attrs.get(name);
			if (sb == null) {
				attrs.put(name, sb = new StringBuilder());
			}
			if (sb.length() > 0 && separator != null) {
				sb.append(separator);
			}
			sb.append(v);
			return this;
		}

		public ElementWriter cssClass(String cssClass) {
			attr("class", cssClass, SPACE);
			return this;
		}

		public ElementWriter style(String v) {
			attr("style", v, SEMICOLON);
			return this;
		}

		public ElementWriter style(String format, Object... args) {
			return style(format(format, args));
		}

		public ElementWriter bounds(RectFloat pixelBounds) {
			// Expects coordinates already in pixels; modelBounds converts first through
			// toPixelBounds.
			return style("left:%.0fpx; top:%.0fpx; width:%.0fpx; height:%.0fpx", pixelBounds.x, pixelBounds.y,
					pixelBounds.w, pixelBounds.h);
		}

		public ElementWriter modelBounds(RectFloat modelBounds) {
			return bounds(toPixelBounds(modelBounds));
		}

		public ElementWriter title(String title) {
			attr("title", title, SPACE);
			return this;
		}

	}

}
