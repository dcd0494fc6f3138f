/*
 * Debug screen listing the context's bean definitions that have created at least one object, one
 * BeanDefInfoComponent per row. loadBeanDefs rebuilds the list from the context and sorts it with
 * this class's own compare. It then hands the list to the table together with this class as the
 * per-component callback, which fills in each row's number. The sort buttons change sortMode or
 * sortSign and then reload, so every click also picks up new definitions and counts. The refresh
 * button reloads without changing the order.
 */
package lorvario.common.gdx.scenes.scene2d.ui.screens.debug;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lorvario.common.gdx.ScreenStage;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.GdxButton;
import lorvario.common.gdx.annotations.ModelTable;
import lorvario.common.gdx.scenes.scene2d.ui.components.ModelAwareComponentTable;
import lorvario.common.gdx.scenes.scene2d.ui.screens.debug.components.BeanDefInfoComponent;
import lorvario.context.IContext;
import lorvario.context.impl.annotations.Autowired;
import lorvario.context.impl.def.BeanDef;
import lorvario.context.impl.layout.Layout;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

@Layout
public class ContextScreen extends ScreenStage implements Comparator<BeanDef>, Callable.CP<BeanDefInfoComponent> {
	@Autowired
	public IContext context;

	@ModelTable(componentType = BeanDefInfoComponent.class, componentModelType = BeanDef.class, cols = 1)
	@Autowired
	public ModelAwareComponentTable<List<BeanDef>, BeanDefInfoComponent, BeanDef> table;

	List<BeanDef> beanDefs = new ArrayList<BeanDef>();

	@Override
	public void init() {
		super.init();
		loadBeanDefs();
	}

	private void loadBeanDefs() {
		// The list is cleared first so that repeated loads do not pile up duplicate entries.
		beanDefs.clear();
		for (BeanDef beanDef : context.getBeanDefs()) {
			// Definitions that have never created an object are left out.
			if (beanDef.statsCreatedObjectCount > 0) {
				beanDefs.add(beanDef);
			}
		}
		Collections.sort(beanDefs, this);
		table.buildTable(beanDefs, this);
	}

	@GdxButton(text = "---   REFRESH   ---")
	@Click
	public Button refreshButton;

	public void refreshButtonClick() {
		loadBeanDefs();
	}

	enum SortMode {
		ID, TYPE, COUNT
	}

	SortMode sortMode = SortMode.ID;
	/**
	 * 1 means ascending and -1 descending; every comparison result is multiplied by it.
	 */
	int sortSign = 1;

	@Override
	public int compare(BeanDef o1, BeanDef o2) {
		int result = 0;
		switch (sortMode) {
		case ID:
			// Null ids compare as empty strings, so in ascending order they sort before any
			// non-empty id.
			result = sortSign * ((String) LangHelper.nvl(o1.getId(), ""))
					.compareTo((String) LangHelper.nvl(o2.getId(), ""));
			break;
		case TYPE:
			// A definition with no bean class is ranked by an empty class name.
			result = sortSign * (o1.getBeanClass() == null ? "" : o1.getBeanClass().getName())
					.compareTo(o2.getBeanClass() == null ? "" : o2.getBeanClass().getName());
			break;
		case COUNT:
			// The difference of the counts is flipped by sortSign: counts 5 and 2 give 3 in
			// ascending order, so 5 follows 2, and -3 in descending order, so 5 comes first.
			result = sortSign * (o1.statsCreatedObjectCount - o2.statsCreatedObjectCount);
			break;
		}
		return result;
	}

	private void setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
		loadBeanDefs();
	}

	private void setSortSign(int sortSign) {
		this.sortSign = sortSign;
		loadBeanDefs();
	}

	@GdxButton(text = "sort by id")
	@Click
	public Button sortByIdButton;

	public void sortByIdButtonClick() {
		setSortMode(SortMode.ID);
	}

	@GdxButton(text = "sort by type")
	@Click
	public Button sortByTypeButton;

	public void sortByTypeButtonClick() {
		setSortMode(SortMode.TYPE);
	}

	@GdxButton(text = "sort by count")
	@Click
	public Button sortByCountButton;

	public void sortByCountButtonClick() {
		setSortMode(SortMode.COUNT);
	}

	@GdxButton(text = "sort asc")
	@Click
	public Button sortAscButton;

	public void sortAscButtonClick() {
		setSortSign(1);
	}

	@GdxButton(text = "sort desc")
	@Click
	public Button sortDescButton;

	public void sortDescButtonClick() {
		setSortSign(-1);
	}

	@Override
	public void call(BeanDefInfoComponent p) {
		BeanDef beanDef = p.getModel();
		// The row number is the 1-based position in the sorted list, found with indexOf on each
		// call.
		p.rowNum.setText(String.valueOf(beanDefs.indexOf(beanDef) + 1));
	}

}
