/*
 * Supplies the debug screen classes in a fixed order: player info first, then world test.
 */
package com.cm.digger.view.gdx.screens.test;

import com.badlogic.gdx.Screen;

import java.util.List;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.IValueProvider;

public class DebugScreenTypeProvider implements IValueProvider<List<Class<? extends Screen>>> {

	@Override
	public List<Class<? extends Screen>> getValue() {
		// The raw cast is needed because the class array carries no generic type.
		return (List) LangHelper.toList(new Class[] {
				PlayerInfoTestScreen.class, 
				WorldTestScreen.class
				});
	}

}
