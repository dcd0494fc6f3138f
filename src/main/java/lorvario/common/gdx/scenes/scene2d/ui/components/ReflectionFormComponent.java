/*
 * Builds an editing form for a model's fields by reflection. link gathers the class's fields,
 * filters and sorts them, optionally keeps only the named ones, and lays out one control per field
 * in columns. Boolean fields get a check box and float fields a slider. Each control writes to its
 * model field as the user changes it, and updateView copies the current field values back into
 * every control.
 */
package lorvario.common.gdx.scenes.scene2d.ui.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lorvario.beanmodel.BeanPropertyInfo;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class ReflectionFormComponent<M> extends ModelAwareComponent<M> {

	/**
	 * Pairs a field with a name label and an input actor, and reads and writes that field on the
	 * outer model, so model must be set before any control is built.
	 */
	abstract class FieldControl<T extends Actor> {
		T control;
		Field field;
		Label label;

		public FieldControl(Field field, Skin skin) {
			this.field = field;
			this.label = new Label(field.getName(), skin);
		}

		void updateControl() {
			setControlValue(ReflectHelper.getFieldValue(field, model));
		}
		
		void writeValue() {
			Object value = getControlValue();
			ReflectHelper.setFieldValue(field, value, model);
		}

		Actor getControl() {
			return control;
		}
		
		Actor getLabelActor() {
			return label;
		}

		abstract Object getControlValue();

		abstract void setControlValue(Object value);

	}

	/**
	 * Writes to the model on every click. The label is blanked because the check box already shows
	 * the field name.
	 */
	class CheckBoxControl extends FieldControl<CheckBox> {
		public CheckBoxControl(final Field field, Skin skin) {
			super(field, skin);
			control = new CheckBox(skin);
			control.setText(field.getName());
			Boolean value = (Boolean) ReflectHelper.getFieldValue(field, model);
			control.setChecked(Boolean.TRUE.equals(value));
			control.setClickListener(new ClickListener() {
				public void click(Actor actor, float x, float y) {
					Object value = control.isChecked();
					ReflectHelper.setFieldValue(field, value, model);
				}
			});
			label.setText("");
		}

		@Override
		Object getControlValue() {
			return control.isChecked();
		}

		@Override
		void setControlValue(Object value) {
			control.setChecked(Boolean.TRUE.equals(value));
		}
	}

	public static final float DEFAULT_SLIDER_MAX = 1000;
	public static final float DEFAULT_SLIDER_MIN = 0;

	/**
	 * Slider range: 0 to 1000, widened to include the current value; annotation min and max
	 * replace these unless they are NaN. The step is one thousandth of the range. Example: value
	 * 1500 and no annotation gives 0 to 1500 with step 1.5.
	 */
	class SliderControl extends FieldControl<Slider> {
		Label valueLabel;
		Table table = new Table();
		
		public SliderControl(Field field, Skin skin) {
			super(field, skin);
			
			Float value = (Float)ReflectHelper.getFieldValue(field, model);
			// A null field value is treated as 0.
			if (value == null) {
				value = 0f;
			}
			
			float min = Math.min(DEFAULT_SLIDER_MIN, value);
			float max = Math.max(DEFAULT_SLIDER_MAX, value);

			BeanPropertyInfo annotation = ReflectHelper.getAnnotation(field, BeanPropertyInfo.class);
			if (annotation != null) {
				min = valueOrDefault(annotation.min(), min);
				max = valueOrDefault(annotation.max(), max);
			}
			
			control = new Slider(min, max, (max - min) / 1000, skin);
			control.setValue(value);
			
			valueLabel = new Label(skin);
			Slider.ValueChangedListener l = new Slider.ValueChangedListener() {
				
				@Override
				public void changed(Slider slider, float value) {
					writeValue();
					valueLabel.setText("" + value);
				}
			};
			control.setValueChangedListener(l);
			// Calling the listener once at build time fills in the value label and writes the
			// slider's value back to the field.
			l.changed(control, value);
			
			table.add(control);
			table.add(valueLabel);
		}

		/**
		 * Returns the table so the slider and its value label share one form cell.
		 */
		@Override
		Actor getControl() {
			return table;
		}
		
		@Override
		Object getControlValue() {
			return control.getValue();
		}

		@Override
		void setControlValue(Object value) {
			control.setValue((Float)value);
			valueLabel.setText(value.toString());
		}
	}

	public int columnCount = 2;
	/**
	 * Sorts fields by name; setting it to null keeps the order ReflectHelper returns.
	 */
	public Comparator<Field> comparator = new Comparator<Field>() {
		@Override
		public int compare(Field o1, Field o2) {
			return compareFieldNames(o1, o2);
		}

		public int compareFieldNames(Field f1, Field f2) {
			return f1.getName().compareTo(f2.getName());
		}
	};
	/**
	 * Keeps fields that ReflectHelper treats as property fields; setting it to null keeps every
	 * field.
	 */
	public Callable.CRP<Boolean, Field> filter = new Callable.CRP<Boolean, Field>() {
		@Override
		public Boolean call(Field f) {
			return isFieldEditable(f);
		}

		public Boolean isFieldEditable(Field f) {
			return ReflectHelper.isPropertyField(f);
		}
	};
	/**
	 * When set, picks and orders the fields by name. A name that is missing or was filtered out
	 * makes link throw NullPointerException.
	 */
	public String[] fieldNames = null;
	
	List<FieldControl<?>> controls = new ArrayList<FieldControl<?>>();

	@Override
	public void link(M model) {
		this.model = model;
		controls.clear();
		
		List<Field> fields = new ArrayList<Field>(ReflectHelper.getFields(model.getClass()));
		if (filter != null) {
			LangHelper.filter(fields, filter);
		}
		if (comparator != null) {
			Collections.sort(fields, comparator);
		}

		List<Field> reflectionControlFields;
		if (fieldNames != null) {
			reflectionControlFields = new ArrayList<Field>(fieldNames.length);
			for (String ct : fieldNames) {
				Field found = null;
				for (Field f : fields) {
					if (f.getName().equals(ct)) {
						found = f;
						break;
					}
				}
				if (found == null) {
					throw new NullPointerException("Field not found: " + ct);
				}
				reflectionControlFields.add(found);
			}
		} else {
			reflectionControlFields = fields;
		}

		// Rows per column is the ceiling of count / columnCount. Example: 5 fields and 2 columns
		// give 3 rows, so the first column holds 3 controls and the second holds 2.
		int count = reflectionControlFields.size();
		int rowCount = count / columnCount;
		if (count % columnCount != 0) {
			++rowCount;
		}

		clear();
		int currentRowCount = 0;
		Table column = null;
		for (Field f : reflectionControlFields) {
			if (column == null) {
				column = new Table();
				column.defaults().pad(8);
				add(column).left().top();
			}
			FieldControl<?> control = createControl(f);
			// A field with no control is logged and skipped, and does not count toward the
			// column's rows.
			if (control != null) {
				controls.add(control);
				column.add(control.getLabelActor()).left();
				column.add(control.getControl()).left().expandX();
				column.row();
				++currentRowCount;
				if (currentRowCount == rowCount) {
					column = null;
					currentRowCount = 0;
				}
			}
			else {
				log.warn("Unable to create control for a field " + f);
			}
		}
		
		// Fills every new control from the model.
		updateView();
	}

	private FieldControl<?> createControl(Field field) {
		Skin skin = gdxHub.gdxFactory.getDefaultSkin();
		FieldControl<?> res = null;
		if (Boolean.class.isAssignableFrom(field.getType()) 
				|| boolean.class.isAssignableFrom(field.getType())) {
			res = new CheckBoxControl(field, skin);
		} else if (Float.class.isAssignableFrom(field.getType()) 
				|| float.class.isAssignableFrom(field.getType())) {
			res = new SliderControl(field, skin);
		} else {
			log.warn("No control for type :" + field.getType());
		}
		return res;
	}
	
	/**
	 * NaN in the annotation means no bound is set.
	 */
	private float valueOrDefault(float value, float defaultValue) {
		return !Float.isNaN(value) ? value : defaultValue;
	}
	
	@Override
	public void updateView() {
		super.updateView();
		for (FieldControl<?> control : controls) {
			control.updateControl();
		}
	}

}
