/*
 * Builds scene2d widgets from field annotations and wires click behavior from type and field
 * annotations while beans are processed. processFieldFactoryAnnotations creates labels, buttons,
 * check boxes and popups, and fills preference and info fields, writing each result into the
 * field. processFieldTargetAnnotations reads the value a field already holds, attaches click
 * handlers to it and configures model tables, so that field must be filled before it runs.
 * Type-level Click and Clicks register on the bean itself, which must be an Actor. Collaborator
 * beans are fetched lazily from the context, and Settings can switch off all processing or just
 * one kind of click annotation.
 */
package lorvario.common.gdx.annotations;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.TransformLabel;
import com.badlogic.gdx.scenes.scene2d.ui.AnimatedButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonEx;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Popup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lorvario.common.gdx.ClickManager;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.GdxHelper;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.layout.GdxLayoutManager;
import lorvario.common.gdx.scenes.scene2d.ui.components.AbstractComponent;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.context.impl.annotations.AbstractAnnotationHandler;
import lorvario.context.impl.annotations.Bean;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.PropertyAccessor;
import lorvario.util.reflect.ReflectHelper;
import lorvario.util.system.GenericSettings;

@Bean
public class GdxAnnotationHandler extends AbstractAnnotationHandler {

	/**
	 * Read once through loadSystemSettings when the handler is built; skip stops every process
	 * method at its first line, while skipClick and skipClicks only turn off the single Click and
	 * the repeated Clicks annotation.
	 */
	public static class Settings extends GenericSettings {
		public boolean skip;
		public boolean skipClick;
		public boolean skipClicks;
	}

	/**
	 * These collaborator fields stay null until their getter first runs, so code here should reach
	 * them through the getters below, not directly.
	 */
	ClickManager clickManager;

	GdxFactory gdxFactory;

	GdxLayoutManager gdxLayoutManager;

	InfoApi infoApi;

	PreferencesApi preferencesApi;

	SystemApi systemApi;

	Settings settings = Settings.loadSystemSettings(Settings.class);

	/**
	 * Each getter below follows one pattern: the first call asks the context for the bean and
	 * caches it, and later calls return the cached instance.
	 */
	GdxFactory getGdxFactory() {
		if (gdxFactory == null) {
			gdxFactory = context.getBean(GdxFactory.class);
		}
		return gdxFactory;
	}

	GdxLayoutManager getGdxLayoutManager() {
		if (gdxLayoutManager == null) {
			gdxLayoutManager = context.getBean(GdxLayoutManager.class);
		}
		return gdxLayoutManager;
	}

	SystemApi getSystemApi() {
		if (systemApi == null) {
			systemApi = context.getBean(SystemApi.class);
		}
		return systemApi;
	}

	PreferencesApi getPreferencesApi() {
		if (preferencesApi == null) {
			preferencesApi = context.getBean(PreferencesApi.class);
		}
		return preferencesApi;
	}

	InfoApi getInfoApi() {
		if (infoApi == null) {
			infoApi = context.getBean(InfoApi.class);
		}
		return infoApi;
	}

	ClickManager getClickManager() {
		if (clickManager == null) {
			clickManager = context.getBean(ClickManager.class);
		}
		return clickManager;
	}

	/**
	 * Clicks is handled before Click, so when a type carries both, the repeated entries register
	 * first; the bean is cast to Actor later, so a non-Actor type with these annotations fails at
	 * that cast.
	 */
	@Override
	public void processType(String beanId, Object target, Class<?> type) throws Exception {
		if (settings.skip) {
			return;
		}

		if (!settings.skipClicks) {
			Clicks clicksAnnotation = ReflectHelper.getAnnotation(type, Clicks.class);
			if (clicksAnnotation != null) {
				applyClicks(target, type, clicksAnnotation);
			}
		}

		if (!settings.skipClick) {
			Click clickAnnotation = ReflectHelper.getAnnotation(type, Click.class);
			if (clickAnnotation != null) {
				applyClick(target, type, clickAnnotation);
			}
		}
	}

	private void applyClicks(Object owner, Class<?> type, Clicks clicks) {
		Click[] clickArray = clicks.value();
		for (Click click : clickArray) {
			applyClick(owner, type, click);
		}
	}

	/**
	 * For type-level clicks the handler name defaults to "click", so the owner's method named
	 * click is used unless Click.method names another.
	 */
	private void applyClick(Object owner, Class<?> type, Click click) {
		registerClick(click, (Actor) owner, owner, "click");
	}

	/**
	 * Builds values for annotated fields and writes them into the target. Button kind is chosen by
	 * field type: ImageButton, AnimatedButton and their subclasses get their own path, any other
	 * type goes through createButton.
	 */
	@Override
	public void processFieldFactoryAnnotations(String beanId, Field field, Object target, Class<?> type) throws Exception {
		if (settings.skip) {
			return;
		}

		GdxLabel labelAnnotation = ReflectHelper.getAnnotation(field, GdxLabel.class);
		if (labelAnnotation != null) {
			createLabel(target, type, field, labelAnnotation);
		}

		GdxButton buttonAnnotation = ReflectHelper.getAnnotation(field, GdxButton.class);
		if (buttonAnnotation != null) {
			if (ImageButton.class.isAssignableFrom(field.getType())) {
				createImageButton(target, type, field, buttonAnnotation);
			} else if (AnimatedButton.class.isAssignableFrom(field.getType())) {
				createAnimatedButton(target, type, field, buttonAnnotation);
			} else {
				createButton(target, type, field, buttonAnnotation);
			}
		}

		GdxCheckBox checkBoxAnnotation = ReflectHelper.getAnnotation(field, GdxCheckBox.class);
		if (checkBoxAnnotation != null) {
			createCheckBox(target, type, field, checkBoxAnnotation);
		}

		GdxPopup popupAnnotation = ReflectHelper.getAnnotation(field, GdxPopup.class);
		if (popupAnnotation != null) {
			createPopup(target, type, field, popupAnnotation);
		}

		Preferences preferencesAnnotation = field.getAnnotation(Preferences.class);
		if (preferencesAnnotation != null) {
			injectPreferences(target, type, field, preferencesAnnotation);
		}

		Info infoAnnotation = field.getAnnotation(Info.class);
		if (infoAnnotation != null) {
			injectInfo(target, type, field, infoAnnotation);
		}
	}

	@Override
	public void processFieldTargetAnnotations(String beanId, Field field, Object target, Class<?> type) throws Exception {
		if (settings.skip) {
			return;
		}

		if (!settings.skipClicks) {
			Clicks clicksAnnotation = ReflectHelper.getAnnotation(field, Clicks.class);
			if (clicksAnnotation != null) {
				applyFieldClicks(target, type, field, clicksAnnotation);
			}
		}

		if (!settings.skipClick) {
			Click clickAnnotation = ReflectHelper.getAnnotation(field, Click.class);
			if (clickAnnotation != null) {
				applyFieldClick(target, type, field, clickAnnotation);
			}
		}

		ModelTable tableAnnotation = ReflectHelper.getAnnotation(field, ModelTable.class);
		if (tableAnnotation != null) {
			applyModelTable(target, type, field, tableAnnotation);
		}
	}

	/**
	 * A zero in cols, rows or pad means keep the component's current value, e.g. cols 3 and rows 0
	 * set tableCols to 3 and leave tableRows alone; pad is stored as its String.valueOf text. The
	 * field must already hold a ModelAwareComponentTable or the cast fails.
	 */
	private void applyModelTable(Object owner, Class<?> type, Field field, ModelTable table) {
		ModelAwareComponentTable component = (ModelAwareComponentTable) ReflectHelper.getFieldValue(field, owner);

		if (table.cols() != 0) {
			component.tableCols = table.cols();
		}
		if (table.rows() != 0) {
			component.tableRows = table.rows();
		}
		if (table.pad() != 0) {
			component.tablePad = String.valueOf(table.pad());
		}

		component.setComponentType(table.componentType());
		component.setComponentModelType(table.componentModelType());

		// The default skin is filled in only when the table layout has none, so a skin set earlier
		// is kept.
		if (component.getTableLayout().skin == null) {
			component.getTableLayout().skin = getGdxFactory().getDefaultSkin();
		}
	}

	private void applyFieldClicks(Object owner, Class<?> type, Field field, Clicks clicks) throws Exception {
		Click[] clickArray = clicks.value();
		for (Click click : clickArray) {
			applyFieldClick(owner, type, field, click);
		}
	}

	/**
	 * The handler name defaults to the field name plus "Click", e.g. field playButton looks for
	 * playButtonClick on the owner. With a target, the actor becomes the property reached from the
	 * field value and the name becomes the text after the last dot, e.g. target
	 * "panel.closeButton" looks for closeButton.
	 */
	private void applyFieldClick(Object owner, Class<?> type, Field field, Click click) throws Exception {
		String name = field.getName() + "Click";
		Object component = field.get(owner);

		if (!StringHelper.isEmpty(click.target())) {
			PropertyAccessor accessor = PropertyAccessor.$(component, click.target());
			// An unresolvable target throws at setup, rather than registering the click on the
			// field value itself.
			if (!accessor.canGetProperty()) {
				throw new RuntimeException("Unable to resolve click target '" + click.target() + "' against component '"
						+ component + "'");
			}
			component = accessor.getProperty(component);

			int lastIndexOf = click.target().lastIndexOf('.');
			if (lastIndexOf == -1) {
				name = click.target();
			} else {
				name = click.target().substring(lastIndexOf + 1);
			}
		}
		registerClick(click, (Actor) component, owner, name);
	}

	/**
	 * Click.method overrides the derived name; a missing method throws only when it was named
	 * explicitly. When a derived name matches nothing, clickListener stays null but the ClickInfo
	 * is still registered, so animation, sound, screen, popup and delay settings still reach the
	 * ClickManager.
	 */
	void registerClick(Click click, Actor actor, final Object target, String name) {
		String soundId = null;

		boolean direct = !StringHelper.isEmpty(click.method());
		if (direct) {
			name = click.method();
		}
		final Method method = ReflectHelper.findMethod(target, name);
		if (method == null && direct) {
			throw new RuntimeException("Method '" + name + "' not found for " + target);
		}

		ClickListener clickListener = null;
		if (method != null) {
			final boolean async = click.async();

			// The handler is invoked reflectively with no arguments; any failure is logged and
			// then passed to LangHelper.handleRuntime.
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						method.invoke(target);
					} catch (Exception e) {
						log.error("Async click handler execution failed", e);
						LangHelper.handleRuntime(e);
					}
				}
			};

			clickListener = new ClickListener() {
				@Override
				public void click(Actor actor, float x, float y) {
					// With async the handler runs on the executor from getExecutor and the click
					// callback returns at once; otherwise it runs inside the callback.
					if (async) {
						getExecutor().execute(runnable);
					} else {
						runnable.run();
					}
				}
			};

		}

		ClickManager.ClickInfo info = new ClickManager.ClickInfo();

		info.clickListener = clickListener;
		info.animated = click.animated();
		// The annotation defaults Screen.class and AbstractComponent.class act as "not set"
		// markers and are stored as null.
		info.screenType = Screen.class.equals(click.screen()) ? null : click.screen();
		info.popupType = AbstractComponent.class.equals(click.popup()) ? null : click.popup();
		// The local soundId is null, so an empty soundId in the annotation leaves info.soundId
		// null.
		info.soundId = !StringHelper.isEmpty(click.soundId()) ? click.soundId() : soundId;
		info.delay = click.delay();

		getClickManager().setClickListener(actor, info);
	}

	/**
	 * Style precedence is a named style, then a style built from font and color when both are
	 * non-empty, then the skin's default label style; e.g. font "small" with an empty color falls
	 * through to the default.
	 */
	private void createLabel(Object owner, Class<?> type, Field field, final GdxLabel annotation) {
		Skin skin;
		if (isEmptyString(annotation.skin())) {
			skin = getGdxFactory().getDefaultSkin();
		} else {
			skin = getGdxFactory().getSkin(annotation.skin());
		}

		Label.LabelStyle style = null;
		if (!isEmptyString(annotation.style())) {
			style = skin.getStyle(annotation.style(), Label.LabelStyle.class);
		} else if (!isEmptyString(annotation.font()) && !isEmptyString(annotation.color())) {
			BitmapFont font = skin.getFont(annotation.font());
			Color color = skin.getColor(annotation.color());
			style = new Label.LabelStyle(font, color);
		}

		if (style == null) {
			style = skin.getStyle(Label.LabelStyle.class);
		}

		String name = isEmptyString(annotation.name()) ? field.getName() : annotation.name();

		final TransformLabel label = new TransformLabel(null, style, name);

		label.setText(annotation.text());
		label.setWrap(annotation.wrap());
		// Alignment is set only when at least one of the two is given; the empty side takes the
		// default that getAlign is called with.
		if (!isEmptyString(annotation.labelAlign()) || !isEmptyString(annotation.lineAlign())) {
			int lineAlignment = GdxHelper.getAlign(annotation.lineAlign(), 8);
			label.setAlignment(GdxHelper.getAlign(annotation.labelAlign(), 8), lineAlignment);
		}

		// The provider bean is only fetched before the holder lookup, and its result is not kept.
		// The listener rewrites the text on every set, and calling it once right away shows the
		// current value, replacing the static text set above; e.g. value 5 with format "%d pts"
		// shows "5 pts", and without a format shows "5".
		if (!StringHelper.isEmpty(annotation.holder())) {
			if (!Object.class.equals(annotation.holderProviderType())) {
				context.getBean(annotation.holderProviderType());
			}
			Holder targetHolder = getSystemApi().getHolder(annotation.holder());

			final boolean hasFormat = !StringHelper.isEmpty(annotation.format());

			Holder.Listener updateLabelTextListener = new Holder.Listener.Adapter() {
				@Override
				public void afterSet(Holder holder, Object oldValue) {
					label.setText(!hasFormat ? String.valueOf(holder.getValue()) : String.format(annotation.format(),
							holder.getValue()));
				}
			};

			targetHolder.listeners().add(updateLabelTextListener);
			updateLabelTextListener.afterSet(targetHolder, null);

		}

		injectFieldValue(owner, field, label);

	}

	/**
	 * Patch names in the style become nine patches: a state-specific name fills its own state
	 * first, then the general patch fills whichever of up, down and checked are still empty; e.g.
	 * upPatch plus patch gives up from upPatch and down and checked from patch.
	 */
	private void createButton(Object target, Class<?> type, Field field, GdxButton annotation) {
		Skin skin = getSkin(annotation.skin());
		ButtonEx.ButtonExStyle style = getStyle(skin, ButtonEx.ButtonExStyle.class, annotation.style());
		if (style.upPatch != null && style.up == null) {
			style.up = getGdxFactory().getNinePatch(style.upPatch);
		}
		if (style.downPatch != null && style.down == null) {
			style.down = getGdxFactory().getNinePatch(style.downPatch);
		}
		if (style.checkedPatch != null && style.checked == null) {
			style.checked = getGdxFactory().getNinePatch(style.checkedPatch);
		}
		if (style.patch != null) {
			if (style.up == null) {
				style.up = getGdxFactory().getNinePatch(style.patch);
			}
			if (style.down == null) {
				style.down = getGdxFactory().getNinePatch(style.patch);
			}
			if (style.checked == null) {
				style.checked = getGdxFactory().getNinePatch(style.patch);
			}
		}

		String name = resolveName(field, annotation.name());

		ButtonEx button;
		// A field declared as ButtonEx or a supertype gets a plain ButtonEx; a subclass type is
		// built through the constructor whose parameter types match ButtonEx's first public
		// constructor, and the new instance is handed to manager.process.
		if (field.getType().isAssignableFrom(ButtonEx.class)) {
			button = new ButtonEx(annotation.text(), style, name);
		} else {
			assert ButtonEx.class.isAssignableFrom(field.getType());
			button = null;
			try {
				Constructor<?> constructor = field.getType().getConstructor(ButtonEx.class.getConstructors()[0].getParameterTypes());
				button = (ButtonEx) constructor.newInstance(annotation.text(), style, name);
				manager.process(button);
			} catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}

		// The icon and the named layout are applied after construction, and the layout manager
		// receives the button in both of its widget arguments.
		if (!isEmptyString(annotation.icon())) {
			button.setIcon(getGdxFactory().getTextureRegion(annotation.icon()));
		}

		if (!isEmptyString(annotation.layout())) {
			getGdxLayoutManager().createLayout(annotation.layout(), button, button);
		}

		injectFieldValue(target, field, button);
	}

	/**
	 * Follows the same construction pattern as createButton, but with no patch resolution and no
	 * icon.
	 */
	private void createImageButton(Object target, Class<?> type, Field field, GdxButton annotation) {
		Skin skin = getSkin(annotation.skin());
		ImageButton.ImageButtonStyle style = getStyle(skin, ImageButton.ImageButtonStyle.class, annotation.style());
		String name = resolveName(field, annotation.name());
		ImageButton button;
		if (field.getType().isAssignableFrom(ImageButton.class)) {
			button = new ImageButton(style, name);
		} else {
			assert ImageButton.class.isAssignableFrom(field.getType());
			button = null;
			try {
				Constructor<?> constructor = field.getType().getConstructor(ImageButton.class.getConstructors()[0].getParameterTypes());
				button = (ImageButton) constructor.newInstance(style, name);
				manager.process(button);
			} catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}

		if (!isEmptyString(annotation.layout())) {
			getGdxLayoutManager().createLayout(annotation.layout(), button, button);
		}

		injectFieldValue(target, field, button);
	}

	/**
	 * AnimatedButton constructors also receive the context as their first argument, for both the
	 * plain type and a subclass.
	 */
	private void createAnimatedButton(Object target, Class<?> type, Field field, GdxButton annotation) {
		Skin skin = getSkin(annotation.skin());
		AnimatedButton.AnimatedButtonStyle style = getStyle(skin, AnimatedButton.AnimatedButtonStyle.class,
				annotation.style());
		String name = resolveName(field, annotation.name());
		AnimatedButton button;
		if (field.getType().isAssignableFrom(AnimatedButton.class)) {
			button = new AnimatedButton(context, style, name);
		} else {
			assert AnimatedButton.class.isAssignableFrom(field.getType());
			button = null;
			try {
				Constructor<?> constructor = field.getType().getConstructor(
						AnimatedButton.class.getConstructors()[0].getParameterTypes());
				button = (AnimatedButton) constructor.newInstance(context, style, name);
				manager.process(button);
			} catch (Exception e) {
				LangHelper.handleRuntime(e);
			}
		}

		if (!isEmptyString(annotation.layout())) {
			getGdxLayoutManager().createLayout(annotation.layout(), button, button);
		}

		injectFieldValue(target, field, button);
	}

	/**
	 * Only AbstractEntity field types are accepted; the entity comes from getOrCreateEntity for
	 * the field's declared type, so each field receives whatever instance the preferences API
	 * returns for that type.
	 */
	private void injectPreferences(Object target, Class<?> type, Field field, Preferences annotation) {
		if (!AbstractEntity.class.isAssignableFrom(field.getType())) {
			LangHelper.throwRuntime("@Preferences applicable for AbstractEntity fields, field=" + field + ", target=" + target);
		}

		AbstractEntity entity = getPreferencesApi().getOrCreateEntity(field.getType().asSubclass(AbstractEntity.class));
		injectFieldValue(target, field, entity);
	}

	/**
	 * The value is looked up by the field's declared type and injected as returned.
	 */
	private void injectInfo(Object target, Class<?> type, Field field, Info annotation) {
		Object info = getInfoApi().getInfo(field.getType());
		injectFieldValue(target, field, info);
	}

	/**
	 * Check boxes are always built reflectively through a (String, CheckBoxStyle, String)
	 * constructor on the field type; any reflection failure goes to LangHelper.handleRuntime and
	 * the field is not set.
	 */
	private void createCheckBox(Object target, Class<?> type, Field field, GdxCheckBox annotation) {
		Skin skin = getSkin(annotation.skin());
		CheckBox.CheckBoxStyle style = getStyle(skin, CheckBox.CheckBoxStyle.class, annotation.style());
		String name = resolveName(field, annotation.name());
		String text = annotation.text();
		try {
			Constructor<?> constructor = field.getType().getConstructor(String.class, CheckBox.CheckBoxStyle.class, String.class);
			Object button = constructor.newInstance(text, style, name);
			injectFieldValue(target, field, (CheckBox) button);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}

	}

	/**
	 * The popup type needs an (Actor, PopupStyle) constructor and is created with a null Actor;
	 * failures go to LangHelper.handleRuntime as above.
	 */
	private void createPopup(Object target, Class<?> type, Field field, GdxPopup annotation) {
		Skin skin = getSkin(annotation.skin());
		Popup.PopupStyle style = getStyle(skin, Popup.PopupStyle.class, annotation.style());

		try {
			Constructor<?> constructor = field.getType().getConstructor(Actor.class, Popup.PopupStyle.class);
			Popup popup = (Popup) constructor.newInstance((Actor) null, style);
			injectFieldValue(target, field, popup);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	/**
	 * An empty skin name means the factory's default skin; the same empty-means-default rule holds
	 * for styles and names in the two helpers below.
	 */
	private Skin getSkin(String skinName) {
		return isEmptyString(skinName) ? getGdxFactory().getDefaultSkin() : getGdxFactory().getSkin(skinName);
	}

	private <T> T getStyle(Skin skin, Class<T> type, String style) {
		return isEmptyString(style) ? skin.getStyle(type) : skin.getStyle(style, type);
	}

	/**
	 * An empty annotation name falls back to the field's own name, e.g. field okButton with no
	 * name gives "okButton".
	 */
	private String resolveName(Field field, String name) {
		return isEmptyString(name) ? field.getName() : name;
	}

}
